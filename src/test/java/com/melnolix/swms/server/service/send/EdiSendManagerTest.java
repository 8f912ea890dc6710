/*
 * readyLog stores a READY InterfaceLog, send pushes it through sendInfoByInterfaceLog, and the row
 * is read back with SQL. The partner each type reaches is shown by rerouting the locator beans:
 * only the expected service keeps the address from its system property. A type sent to any other
 * service would therefore fail. The partner process is shared across tests, and one test stops and
 * restarts it.
 */
package com.melnolix.swms.server.service.send;

import static org.junit.Assert.assertEquals;

import com.melnolix.PartnerStandIn;
import com.melnolix.TestContext;
import com.melnolix.server.util.Settings;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;
import com.talrero.client.TestClient;
import com.talrero.www.MISExtToAnJi_ShippingOrderPortTypeProxy;
import com.talrero.www.MISExtToAnJi_ShippingOrderServiceLocator;
import com.talrero.www.MISExt_DispatchGR_PubServiceLocator;
import com.talrero.www.MSE_ROIEServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EdiSendManager.sendInfoByInterfaceLog on outbound logs, against the partner stand-in.
 */
public class EdiSendManagerTest {

	/** The stand-in's carrier operations answer "1" to it, its ROIE and DispatchGR ones Staus 0. */
	private static final String REQUEST = "<root><srcROIE><Id>1</Id></srcROIE><tgtOMAI><DeliveryNumber>LT6R1</DeliveryNumber></tgtOMAI></root>";
	/**
	 * The reply the test expects to be stored as RESPONSE_CONTENT for ROIE and DispatchGR types.
	 */
	private static final String OK = "<root><Staus>0</Staus></root>";

	@BeforeClass
	public static void start() throws Exception {
		// The context is built, and its static accessors set, before any bean is fetched.
		TestContext.get();
		PartnerStandIn.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		PartnerStandIn.stop();
	}

	private static Long readyLog(String type, String xml) {
		// Stored in its own transaction, so the row is committed before the manager reads it by
		// id.
		return TestContext.inTransaction(status -> {
			InterfaceLog log = new InterfaceLog();
			log.setType(type);
			log.setToSYS("EAI");
			log.setRequest("REQUEST");
			log.setRequestTime(new Date());
			log.setStatus("READY");
			log.setRequestContent(xml);
			TestContext.dao().store(log);
			return log.getId();
		});
	}

	/**
	 * Leaves only the given partner service (roie, dispatchGR or shippingOrder; all for null) at its
	 * configured address and points the others at a closed port.
	 */
	private static void onlyReachable(String partner) {
		TestContext.<MSE_ROIEServiceLocator>bean("roieService").setMSE_ROIEPort0EndpointAddress(address(partner, "roie"));
		TestContext.<MISExt_DispatchGR_PubServiceLocator>bean("dispatchGRService")
				.setMISExt_DispatchGR_PubPort0EndpointAddress(address(partner, "dispatchGR"));
		TestContext.<MISExtToAnJi_ShippingOrderServiceLocator>bean("shippingOrderService")
				.setMISExtToAnJi_ShippingOrderPort0EndpointAddress(address(partner, "shippingOrder"));
	}

	private static String address(String partner, String service) {
		return partner == null || partner.equals(service) ? System.getProperty(service + "Address") : "http://localhost:1/soap/" + service;
	}

	/** Sends the log and reads its row back. */
	private static Map<String, Object> send(Long id) {
		EdiSendManager manager = TestContext.bean("ediSendManager");
		manager.sendInfoByInterfaceLog(id);
		return TestContext.jdbc().queryForMap(
				"select STATUS, RESPONSE_CONTENT, ERROR_LOG, RE_SENDER_COUNT from WMS_INTERFACE_LOG where ID = ?", id);
	}

	@Test
	public void eachOutboundTypeReachesItsPartnerAndEndsFinishWithTheReply() {
		// Five types go to roie, two to dispatchGR and two to shippingOrder.
		String[][] partners = { { "SCIN", "roie" }, { "STCH", "roie" }, { "SCOT", "roie" }, { "SMVT", "roie" }, { "RCAN", "roie" },
				{ "RTCF", "dispatchGR" }, { "ACAN", "dispatchGR" }, { "SNDA", "shippingOrder" }, { "SCAN", "shippingOrder" } };
		try {
			for (String[] partner : partners) {
				onlyReachable(partner[1]);
				Map<String, Object> log = send(readyLog(partner[0], REQUEST));
				assertEquals(partner[0], "FINISH", log.get("STATUS"));
				// The shippingOrder partner answers "1"; the other two answer OK.
				assertEquals(partner[0], partner[1].equals("shippingOrder") ? "1" : OK, log.get("RESPONSE_CONTENT"));
				assertEquals(partner[0], "处理成功！", log.get("ERROR_LOG"));
				// A fresh log that is sent once has a resend count of 1.
				assertEquals(partner[0], 1, log.get("RE_SENDER_COUNT"));
			}
		} finally {
			// Restores all configured addresses even if an assert fails, so the sends below reach
			// the partner.
			onlyReachable(null);
		}
		// The carrier answers "0" to an order without delivery number: the SNDA log stays READY
		Map<String, Object> refused = send(readyLog("SNDA", "<root><tgtOMAI><DeliveryNumber/></tgtOMAI></root>"));
		assertEquals("READY", refused.get("STATUS"));
		assertEquals("处理失败！", refused.get("ERROR_LOG"));
		// A ROIE reply other than Staus 0 is recorded as a failure, the log still FINISH
		Map<String, Object> failed = send(readyLog("SCIN", "<root/>"));
		assertEquals("FINISH", failed.get("STATUS"));
		assertEquals("处理失败！", failed.get("ERROR_LOG"));
	}

	@Test
	public void withThePartnerDownTheLogEndsErrorAndCountsTheAttempt() throws Exception {
		// The log is stored before the partner stops, since storing needs only the database.
		Long id = readyLog("RTCF", REQUEST);
		PartnerStandIn.stop();
		Map<String, Object> log;
		try {
			log = send(id);
		} finally {
			// Restarted in finally so later tests have the partner. start returns only once the
			// new process is listening.
			PartnerStandIn.start();
		}
		assertEquals("ERROR", log.get("STATUS"));
		assertEquals(1, log.get("RE_SENDER_COUNT"));
		// No reply is stored when the call fails.
		assertEquals(null, log.get("RESPONSE_CONTENT"));
	}

	@Test
	public void testClientPrintsTheRoieReplyToItsSample() throws Exception {
		// Copies the system property into Settings under the same key before TestClient runs.
		Settings.setValue("roieAddress", System.getProperty("roieAddress"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured as UTF-8 and restored in finally even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestClient.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("<root><Staus>1</Staus></root>", printed.toString("UTF-8").trim());
	}

	@Test
	public void shippingOrderProxyCallsTheEndpointItIsGiven() throws Exception {
		// The proxy is given the endpoint directly and gets the same "1" as the shippingOrder
		// sends above.
		assertEquals("1", new MISExtToAnJi_ShippingOrderPortTypeProxy(System.getProperty("shippingOrderAddress")).invokeShippingOrder(REQUEST));
	}
}
