package com.melnolix.swms.server.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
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
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		endpoint = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/services/EdiWebService");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private String call(String user, String password, String xml) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName("syncVhColor"));
		call.setUsername(user);
		call.setPassword(password);
		return (String) call.invoke(new Object[] { xml });
	}

	@Test
	public void callsWithTheHandlersCredentialsGoThroughOthersGetUnauthorized() throws Exception {
		String reply = call("aa", "aaaaaaaa", "<root><VhColor><Code>AX1</Code><Description>White</Description>"
				+ "<IsAvailable>Y</IsAvailable><Source>MIS</Source></VhColor></root>");
		assertTrue(reply, reply.contains("<status>0</status>"));
		try {
			call("aa", "wrong", "<root/>");
			fail("wrong password accepted");
		} catch (AxisFault fault) {
			assertEquals("Server.Unauthorized", fault.getFaultCode().getLocalPart());
		}
	}
}
