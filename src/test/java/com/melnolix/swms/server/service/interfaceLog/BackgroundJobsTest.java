/*
 * Each test feeds data in through WebserviceSupportManager.sendOrder or
 * EdiServerFactory.pushMessage, runs one job, then reads EDI_TASK and WMS_INTERFACE_LOG rows back
 * with plain SQL. All tests share the one TestContext database and the partner process started
 * once for the class. Each test uses its own codes (LT6P1, LT6S0, LT6C1, LT6E1 and so on) and
 * looks rows up by message id or code, so rows left by other tests do not match its queries.
 */
package com.melnolix.swms.server.service.interfaceLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnolix.PartnerStandIn;
import com.melnolix.TestContext;
import com.melnolix.server.edi.EdiServerFactory;
import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.server.service.exception.NotFindTaskInMessageTypeException;
import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.base.LotInfo;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.rules.AutoTransRule;
import com.melnolix.swms.server.model.shipping.BOL;
import com.melnolix.swms.server.model.shipping.BOLDetail;
import com.melnolix.swms.server.model.shipping.MasterBOL;
import com.melnolix.swms.server.model.shipping.PickTicket;
import com.melnolix.swms.server.model.shipping.PickTicketDetail;
import com.melnolix.swms.server.model.shipping.SOrder;
import com.melnolix.swms.server.service.send.EdiSendManager;
import com.melnolix.swms.server.service.webservice.WebserviceSupportManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;


import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The background jobs as the scheduler runs them, called directly on the Spring-built managers:
 * the message push, the task jobs, the send job, the error log job and the SAP auto-transfer job.
 * Every job's first call only takes its lease, so each is called twice.
 */
public class BackgroundJobsTest {

	/**
	 * The three managers are fetched once in start and shared by every test.
	 */
	private static InterfaceLogSupportManager tasks;
	private static EdiSendManager send;
	private static WebserviceSupportManager webservice;

	@BeforeClass
	public static void start() throws Exception {
		tasks = TestContext.bean("interfaceLogSupportManager");
		send = TestContext.bean("ediSendManager");
		webservice = TestContext.bean("webserviceSupportManager");
		// The offline vehicle brings the item AB12LT6019 (model AB12, colour 01) the orders ask for
		webservice.sendOffLineVechle("<root><VhOffLine><Tracecode>T</Tracecode><LogisticsID>ANJI</LogisticsID><Source>LZ</Source>"
				+ "<VIN>LT6V0000000000001</VIN><OfflineTime>2024-01-01 10:00:00</OfflineTime><VSN>AB12LT6019C45X</VSN>"
				+ "<StartTime>2024-01-01 08:00:00</StartTime><Motocode>M1</Motocode><OperTime>2024-01-01 10:00:00</OperTime></VhOffLine></root>");
		// Starting the partner process is a no-op if it is already running. It is stopped again
		// only in stop.
		PartnerStandIn.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		PartnerStandIn.stop();
	}

	/**
	 * Both runs happen on the calling thread, so the job's work is done when twice returns and the
	 * asserts that follow see its rows.
	 */
	private static void twice(Runnable job) {
		job.run();
		job.run();
	}

	/** A warehouse-side object, which has no setters, with the given fields set. */
	private static <T> T make(Class<T> type, Object... fieldsAndValues) {
		try {
			// The type needs a no-argument constructor. getDeclaredField finds only fields
			// declared on the type itself, so naming an inherited field ends in
			// NoSuchFieldException, wrapped as IllegalStateException.
			T object = type.getDeclaredConstructor().newInstance();
			// The arguments are name/value pairs: make(ItemKey.class, "lotInfo", lot) loops once
			// with i = 0. An odd count fails at i + 1.
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				Field field = type.getDeclaredField((String) fieldsAndValues[i]);
				field.setAccessible(true);
				field.set(object, fieldsAndValues[i + 1]);
			}
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String snda(String deliveryNumber, String dealer, String transport) {
		// deliveryNumber becomes the order code that getSorderByCode looks up later. The dealer
		// becomes DestinationSpot and the transport becomes TransportingMethod.
		return "<root><tgtOMAI><CommandField>SNDA</CommandField><Id>1</Id><UniqueCode>000000000001</UniqueCode>"
				+ "<OriginalSpot>W1</OriginalSpot><DeliveryNumber>" + deliveryNumber + "</DeliveryNumber><DestinationSpot>" + dealer
				+ "</DestinationSpot><TransportingMethod>" + transport + "</TransportingMethod><Material>AB12LT601924C45</Material>"
				+ "<PlanningLeavingTime>2024-01-02 00:00:00</PlanningLeavingTime><PlanningArrivingTime>2024-01-05 00:00:00</PlanningArrivingTime>"
				+ "<Priority>1</Priority><OrderDate>2024-01-01</OrderDate><VehicleAmount>2</VehicleAmount><Node>N1</Node></tgtOMAI></root>";
	}

	/** A sales order with one line for dealer S001, received through the sendOrder operation. */
	private static SOrder order(String deliveryNumber, String transport) {
		webservice.sendOrder(snda(deliveryNumber, "S001", transport));
		// get(0) throws if sendOrder stored no order under that code, for example when the dealer
		// is unknown.
		return TestContext.inTransaction(status -> (SOrder) TestContext.dao()
				.findByNamedQuery("getSorderByCode", new String[] { "code" }, new Object[] { deliveryNumber }).get(0));
	}

	private static String taskStatus(String type, Long messageId) {
		// queryForObject needs exactly one row. No task, or two tasks for the same type and
		// message id, makes the test fail with a data access exception.
		return TestContext.jdbc().queryForObject("select STATUS from EDI_TASK where TYPE = ? and MESSAGE_ID = ?", String.class, type, messageId);
	}

	private static Map<String, Object> log(String type, Long messageId) {
		// queryForMap also requires exactly one log row for the type and message id.
		return TestContext.jdbc().queryForMap("select ID, STATUS, ERROR_LOG, REQUEST_CONTENT from WMS_INTERFACE_LOG where TYPE = ? and MESSAGE_ID = ?",
				type, messageId);
	}

	/** The text of one element of the first srcROIE entry of an outbound message. */
	private static String field(Map<String, Object> log, String name) throws Exception {
		// element takes the first srcROIE child. elementText answers null if the element is
		// absent, so an expected "" means the element is present but empty.
		return DocumentHelper.parseText((String) log.get("REQUEST_CONTENT")).getRootElement().element("srcROIE").elementText(name);
	}

	@Test
	public void pushedPickTicketBecomesATaskThenRtcfLogsThatTheSendJobDelivers() throws Exception {
		SOrder order = order("LT6P1", "ZA");
		// The order quantity of 2.0 matches the two detail lines of 1.0 each added below, all
		// against the order's first detail.
		PickTicket ticket = make(PickTicket.class, "billType", order.getBillType(), "warehouse", order.getWarehouse(),
				"carLicense", "GX-LT6", "status", "ACTIVE", "orderQuantity", 2.0, "pickTicketDetails", new HashSet<PickTicketDetail>());
		for (int i = 0; i < 2; i++) {
			ticket.getPickTicketDetails().add(make(PickTicketDetail.class, "pickTicket", ticket, "orderDetail", order.getDetails().get(0), "orderQuantity", 1.0));
		}
		// The push leaves a READY task whose message id is the ticket's id.
		EdiServerFactory.pushMessage(new MessageRecord("RTCF"), ticket);
		assertEquals("READY", taskStatus("RTCF", ticket.getId()));

		// The pick-ticket job finishes the task and writes one RTCF log per ticket line, keyed by
		// the line id. DeliveryNo is taken from the order code and ConveyCode from the ticket's
		// carLicense.
		twice(tasks::activePickTicket);
		assertEquals("FINISH", taskStatus("RTCF", ticket.getId()));
		for (PickTicketDetail line : ticket.getPickTicketDetails()) {
			Map<String, Object> log = log("RTCF", line.getId());
			assertEquals("READY", log.get("STATUS"));
			assertEquals("LT6P1", field(log, "DeliveryNo"));
			assertEquals("GX-LT6", field(log, "ConveyCode"));
		}

		// The send job delivers each READY log to the partner and records the reply, moving the
		// log to FINISH.
		twice(send::sendMessageToEAI);
		for (PickTicketDetail line : ticket.getPickTicketDetails()) {
			Map<String, Object> log = log("RTCF", line.getId());
			assertEquals("FINISH", log.get("STATUS"));
			assertEquals("处理成功！", log.get("ERROR_LOG"));
		}
	}

	@Test
	public void shippedLineOfASelfPickUpOrderCarriesNoConveyCode() throws Exception {
		Long[] lines = new Long[2];
		String[] transports = { "ZD", "ZA" }; // SP_SELF, SP_SALE
		for (int i = 0; i < 2; i++) {
			SOrder order = order("LT6S" + i, transports[i]);
			LotInfo lot = new LotInfo();
			// Each order's lot gets a distinct propC2, ending in 0 or 1.
			lot.setPropC2("LT6S000000000000" + i);
			// The master BOL, the BOL and the item key are stored in one transaction before the
			// line is pushed. The line's id is read only after pushMessage and becomes the SCOT
			// log's message id.
			lines[i] = TestContext.inTransaction(status -> {
				MasterBOL master = make(MasterBOL.class, "code", order.getCode(), "license", "GX-LT6S", "leaveTime", new Date());
				BOL bol = make(BOL.class, "masterBOL", master, "order", order, "warehouse", order.getWarehouse(), "customer", order.getCustomer());
				ItemKey key = make(ItemKey.class, "lotInfo", lot);
				TestContext.dao().store(master);
				TestContext.dao().store(bol);
				TestContext.dao().store(key);
				BOLDetail line = make(BOLDetail.class, "bol", bol, "orderDetail", order.getDetails().get(0), "itemKey", key);
				EdiServerFactory.pushMessage(new MessageRecord("SCOT"), line);
				return line.getId();
			});
		}
		twice(tasks::shipMasterBOL);
		// Both master BOLs carry the license GX-LT6S. The self pick-up order's line still sends an
		// empty ConveyCode, while the other line carries the license.
		assertEquals("", field(log("SCOT", lines[0]), "ConveyCode"));
		assertEquals("GX-LT6S", field(log("SCOT", lines[1]), "ConveyCode"));
	}

	@Test
	public void rcanTaskOfAnOrderBecomesAnRcanLogTellingWhetherItIsCancelled() throws Exception {
		SOrder active = order("LT6C1", "ZA");
		SOrder cancelled = order("LT6C2", "ZA");
		// The status is changed straight in the table; the cancelled order object read earlier
		// keeps its old status.
		TestContext.jdbc().update("update WMS_ORDER set STATUS = 'CANCEL' where ID = ?", cancelled.getId());
		// Here the message id is the order id, which is what taskStatus and log look up.
		EdiServerFactory.pushMessage(new MessageRecord("RCAN", active.getId()));
		EdiServerFactory.pushMessage(new MessageRecord("RCAN", cancelled.getId()));

		// The task finishes, and the RCAN log waits READY for the send job. SuccessCode is "N" for
		// the active order and "Y" for the cancelled one.
		twice(tasks::cancelSOrder);
		assertEquals("FINISH", taskStatus("RCAN", active.getId()));
		Map<String, Object> log = log("RCAN", active.getId());
		assertEquals("READY", log.get("STATUS"));
		assertEquals("LT6C1", field(log, "DeliveryNo"));
		assertEquals("N", field(log, "SuccessCode"));
		assertEquals("Y", field(log("RCAN", cancelled.getId()), "SuccessCode"));
	}

	@Test(expected = NotFindTaskInMessageTypeException.class)
	public void pushOfATypeThatMessageTasksDoesNotListThrows() {
		// pushMessage itself throws for a type with no task entry, so nothing is stored.
		EdiServerFactory.pushMessage(new MessageRecord("LT6X", 1L));
	}

	@Test
	public void errorLogOfAnOrderIsProcessedAgainOnceItsDealerExists() {
		// Dealer LT6D1 does not exist yet, so both orders end as ERROR SEND_SORDER logs and no
		// order row.
		webservice.sendOrder(snda("LT6E1", "LT6D1", "ZA"));
		webservice.sendOrder(snda("LT6E2", "LT6D1", "ZA"));
		// The like pattern finds each log by the delivery number inside its stored request.
		// queryForObject needs exactly one match.
		String find = "select ID from WMS_INTERFACE_LOG where TYPE = 'SEND_SORDER' and REQUEST_CONTENT like ?";
		Long retried = TestContext.jdbc().queryForObject(find, Long.class, "%LT6E1%");
		Long tooOften = TestContext.jdbc().queryForObject(find, Long.class, "%LT6E2%");
		// With a resend count of 6, the asserts below expect the job to leave this log alone.
		TestContext.jdbc().update("update WMS_INTERFACE_LOG set RE_SENDER_COUNT = 6 where ID = ?", tooOften);
		String status = "select STATUS from WMS_INTERFACE_LOG where ID = ?";
		assertEquals("ERROR", TestContext.jdbc().queryForObject(status, String.class, retried));
		// The dealer is committed before the job runs, so the retried order can now find it.
		TestContext.inTransaction(s -> {
			Organization dealer = new Organization();
			dealer.setCode("LT6D1");
			dealer.setName("Dealer LT6");
			dealer.setBeCustomer(true);
			dealer.setCustomerType("SALESROOM");
			TestContext.dao().store(dealer);
			return null;
		});

		twice(webservice::autoDealErrorLog);
		assertEquals("FINISH", TestContext.jdbc().queryForObject(status, String.class, retried));
		assertEquals("ERROR", TestContext.jdbc().queryForObject(status, String.class, tooOften));
		// Only the retried log produces an order; the skipped one still has none.
		assertEquals(1, TestContext.jdbc().queryForList("select ID from WMS_ORDER where CODE = 'LT6E1'").size());
		assertEquals(0, TestContext.jdbc().queryForList("select ID from WMS_ORDER where CODE = 'LT6E2'").size());
	}

	@Test
	public void ruleInForceWithACycleOfOneMinuteMakesOneFinishAutoTransLogPerRun() {
		// Seconds and milliseconds are cleared, so minute is the start of the current minute in
		// epoch milliseconds. hour is 3,600,000 ms.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long minute = now.getTimeInMillis(), hour = 3600000L;
		// In force, each minute; in force, every 7th minute (60 minutes since start); over
		TestContext.inTransaction(status -> {
			// Each row holds a start offset, an end offset and a cycle. Rule two started 60
			// minutes ago, and 60 = 8 * 7 + 4 is not a multiple of 7, so it does not fire. Rule
			// three ended two hours ago. Only rule one is left to fire.
			for (Object[] rule : new Object[][] { { -hour, hour, 1 }, { -hour, hour, 7 }, { -3 * hour, -2 * hour, 1 } }) {
				// Calendar.MONTH is zero-based, hence the + 1. The count window covers the 48
				// hours up to minute.
				TestContext.dao().store(make(AutoTransRule.class, "year", now.get(Calendar.YEAR), "month", now.get(Calendar.MONTH) + 1,
						"type", "AUTO_TRANS", "startTime", new Date(minute + (Long) rule[0]), "endTime", new Date(minute + (Long) rule[1]),
						"cycleTime", rule[2], "countDateStart", new Date(minute - 48 * hour), "countDateEnd", new Date(minute)));
			}
			return null;
		});
		send.sendSAPAutoTrans(); // takes the lease
		// coalesce gives 0 on an empty table. Only logs with a higher ID, written by the second
		// run, are counted.
		Long before = TestContext.jdbc().queryForObject("select coalesce(max(ID), 0) from WMS_INTERFACE_LOG", Long.class);

		send.sendSAPAutoTrans();
		List<Map<String, Object>> logs = TestContext.jdbc().queryForList(
				"select STATUS, ERROR_LOG, REQUEST_CONTENT from WMS_INTERFACE_LOG where TYPE = 'AUTO_TRANS' and ID > ?", before);
		// Exactly one log, from rule one.
		assertEquals(1, logs.size());
		assertEquals("FINISH", logs.get(0).get("STATUS"));
		assertEquals("处理成功！", logs.get(0).get("ERROR_LOG"));
		assertTrue(((String) logs.get(0).get("REQUEST_CONTENT")).contains("<TYPE>AUTO_TRANS</TYPE>"));
	}
}
