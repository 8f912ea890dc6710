package com.melnolix.swms.server.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnolix.TestContext;
import com.melnolix.server.util.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as `mvn jetty:run` serves it: web.xml, the Spring context and Axis with
 * AuthenticationHandler, called over HTTP.
 */
public class AxisServerTest {

	private static Server server;
	private static URL endpoint;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Classes on the test JVM's class path win, so the web application and the test share
		// static classes such as Settings. The password change in the test relies on this.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// The connector's local port is known only after start.
		endpoint = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/services/EdiWebService");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Posts a syncVhColor SOAP call with HTTP basic authentication; answers the status and body.
	 */
	private String[] call(String credentials, String xml) throws Exception {
		HttpURLConnection http = (HttpURLConnection) endpoint.openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		http.setRequestProperty("SOAPAction", "\"\"");
		// Credentials are "user:password", Base64-encoded for HTTP basic authentication.
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		// The message goes in CDATA, so its tags travel as text of the xml parameter. The reply
		// comes back escaped, which is why the check looks for &lt;status&gt;.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<syncVhColor><xml><![CDATA[" + xml + "]]></xml></syncVhColor></soapenv:Body></soapenv:Envelope>";
		http.getOutputStream().write(envelope.getBytes("UTF-8"));
		int status = http.getResponseCode();
		// getInputStream throws for an error status, so the error stream is read instead. The
		// "\\A" delimiter reads the whole body as one token.
		InputStream body = status < 400 ? http.getInputStream() : http.getErrorStream();
		return new String[] { String.valueOf(status), new Scanner(body, "UTF-8").useDelimiter("\\A").next() };
	}

	@Test
	public void callsWithTheHandlersCredentialsGoThroughOthersGetUnauthorized() throws Exception {
		String color = "<root><VhColor><Code>AX1</Code><Description>White</Description><IsAvailable>Y</IsAvailable><Source>MIS</Source></VhColor></root>";
		// A wrong password is turned away with 401 and the Server.Unauthorized fault before the
		// colour is stored.
		String[] refused = call("aa:wrong", color);
		assertEquals("401", refused[0]);
		assertTrue(refused[1], refused[1].contains("Server.Unauthorized"));
		assertNull(TestContext.dao().findByNamedQueryUniqueResult("getVhColorByCode", new String[] { "code" }, new Object[] { "AX1" }));

		String[] reply = call("aa:aaaaaaaa", color);
		assertEquals("200", reply[0]);
		assertTrue(reply[1], reply[1].contains("&lt;status&gt;0&lt;/status&gt;"));
		assertNotNull(TestContext.dao().findByNamedQueryUniqueResult("getVhColorByCode", new String[] { "code" }, new Object[] { "AX1" }));

		// The account is the one the settings name
		Settings.setValue("webservice.password", "changed");
		try {
			assertEquals("401", call("aa:aaaaaaaa", color)[0]);
			assertEquals("200", call("aa:changed", color)[0]);
		} finally {
			Settings.setValue("webservice.password", "aaaaaaaa");
		}
	}
}
