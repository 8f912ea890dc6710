/*
 * Drives EdiWebService with XML payloads for the colour, model, dealer, transport-info and
 * dispatch-return syncs, then checks three things: the status element in the reply, the database
 * rows the call left, and the newest WMS_INTERFACE_LOG row of the call's type. Each test builds
 * its XML by string concatenation, calls the service, and reads the results back through
 * TestContext.rows as column-name maps. lastLog reads log rows newest-first, so earlier calls of
 * the same type do not disturb a check.
 */
package com.melnolix.swms.server.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnolix.TestContext;
import com.melnolix.swms.server.service.GlobalParamUtils;
import com.melnolix.swms.server.service.send.pojo.DefaultEdiSendManager;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The operations that need no warehouse data, through the Spring-built EdiWebService, each call
 * kept as an InterfaceLog.
 */
public class EdiWebServiceTest {

	/**
	 * Looked up by bean name, so the service carries the application context's wiring rather than
	 * being a hand-built instance.
	 */
	private final EdiWebService service = TestContext.bean("ediWebService");

	/** The last InterfaceLog row of a type. */
	private static Map<String, Object> lastLog(String type) {
		// Sorting by ID descending puts the newest row first. If no call of that type was logged,
		// get(0) throws IndexOutOfBoundsException and the test fails.
		List<Map<String, Object>> logs = TestContext.rows("select * from WMS_INTERFACE_LOG where TYPE = ? order by ID desc", type);
		return logs.get(0);
	}

	/**
	 * Builds one VhColor element with IsAvailable Y and Source MIS. Code and description go in as
	 * given, so an empty code yields an empty Code element.
	 */
	private static String color(String code, String description) {
		return "<VhColor><Code>" + code + "</Code><Description>" + description
				+ "</Description><IsAvailable>Y</IsAvailable><Source>MIS</Source></VhColor>";
	}

	@Test
	public void syncVhColorStoresColoursByCodeAndListsBadRecords() {
		// Two valid colours: the status is 0, and the log row records both as successes, with the
		// exact reply text as RESPONSE_CONTENT.
		String reply = service.syncVhColor("<root>" + color("C1", "Red") + color("C2", "Blue") + "</root>");
		assertTrue(reply, reply.contains("<status>0</status>"));
		Map<String, Object> log = lastLog("SYNC_VHCOLOR");
		assertEquals("FINISH", log.get("STATUS"));
		assertEquals(2, log.get("SUCCESS_NUM"));
		assertEquals(reply, log.get("RESPONSE_CONTENT"));

		// This batch mixes an update of C1 with a record that has no code. The status becomes W
		// and the reply lists the bad record as null, two semicolons, then its error text. The log
		// turns ERROR, yet the valid record is still applied.
		reply = service.syncVhColor("<root>" + color("C1", "Dark red") + color("", "None") + "</root>");
		assertTrue(reply, reply.contains("<status>W</status>") && reply.contains("null;;code不能为空;"));
		assertEquals("ERROR", lastLog("SYNC_VHCOLOR").get("STATUS"));
		// Exactly one C1 row with the new description shows that the sync updates by code instead
		// of inserting a second row. C2 from the first batch is untouched.
		assertEquals(1, TestContext.rows("select * from WMS_VH_COLOR where CODE = 'C1' and DESCRIPTION = 'Dark red'").size());
		assertEquals(1, TestContext.rows("select * from WMS_VH_COLOR where CODE = 'C2'").size());

		// Input that is not XML yields status E in the reply rather than an exception.
		reply = service.syncVhColor("not xml");
		assertTrue(reply, reply.contains("<status>E</status>"));
	}

	@Test
	public void syncVhModelInsertsThenUpdatesCategoryAndModel() {
		// IsAvailable is filled in by String.format. CarTypeCode M7 identifies the model and
		// WMSTypeCode K7 its category.
		String model = "<root><VhModel><CarTypeCode>M7</CarTypeCode><CarTypeDescription>Van</CarTypeDescription>"
				+ "<WMSTypeCode>K7</WMSTypeCode><WMSTypeDescription>Vans</WMSTypeDescription><IsAvailable>%s</IsAvailable>"
				+ "<MaterialDesc>Van 7</MaterialDesc><OperTime>2026-12-17 10:00:00</OperTime><Source>MIS</Source></VhModel></root>";
		assertTrue(service.syncVhModel(String.format(model, "Y")).contains("<status>0</status>"));
		// Re-sending M7 with IsAvailable N updates the model rather than duplicating it. The join
		// below finds one model, now DISABLED, still linked to category K7, and only one K7
		// category row exists.
		assertTrue(service.syncVhModel(String.format(model, "N")).contains("<status>0</status>"));
		List<Map<String, Object>> models = TestContext.rows("select m.DISABLED, c.CODE from WMS_VH_MODEL m join WMS_VH_CATEGORY c"
				+ " on c.ID = m.VH_CATEGORY_ID where m.CAR_TYPE_CODE = 'M7'");
		assertEquals(1, models.size());
		assertEquals(true, models.get(0).get("DISABLED"));
		assertEquals("K7", models.get(0).get("CODE"));
		assertEquals(1, TestContext.rows("select * from WMS_VH_CATEGORY where CODE = 'K7'").size());
		assertEquals("FINISH", lastLog("SYNC_VHMODEL").get("STATUS"));

		// An IsAvailable value of X is refused with status 1 and the IsAvailable error text.
		String reply = service.syncVhModel(String.format(model, "X"));
		assertTrue(reply, reply.contains("<status>1</status>") && reply.contains("IsAvailable值错误;"));

		// A model that is new and not available is stored disabled
		service.syncVhModel(String.format(model, "N").replace("M7", "M8"));
		// replace swaps M7 for M8 only in CarTypeCode, the sole place M7 occurs in the payload, so
		// this is a brand-new model.
		assertEquals(true, TestContext.rows("select DISABLED from WMS_VH_MODEL where CAR_TYPE_CODE = 'M8'").get(0).get("DISABLED"));
	}

	@Test
	public void syncRetailerStoresDealerWithContactsAddressAndBank() {
		// Each DealerLinkman value is split on two semicolons with the name first. The first
		// linkman becomes CONTACT_NAME and the second CONTACT2_NAME, while CONTACT_TELEPHONE is
		// expected to hold DealerPhone, not the linkman's own number.
		String dealer = "<root><Dealer><DealerCode>4711</DealerCode><DealerName>Dealer 4711</DealerName><DealerPhone>555</DealerPhone>"
				+ "<DealerLinkman>Wang;;0;;111</DealerLinkman><DealerLinkman>Zhao;;2;;222</DealerLinkman>"
				+ "<DealerAddress>Road 9</DealerAddress><Province>Guangxi</Province><City>Liuzhou</City>"
				+ "<BankCode>B47</BankCode><BankName>Bank 47</BankName><IsAvailable>Y</IsAvailable>"
				+ "<OperTime>2026-12-17 10:00:00</OperTime></Dealer></root>";
		String reply = service.syncRetailer(dealer);
		assertTrue(reply, reply.contains("<status>0</status>"));
		// A second send with only the name changed must update the same organization row.
		assertTrue(service.syncRetailer(dealer.replace("Dealer 4711", "Dealer 4711 new")).contains("<status>0</status>"));
		// The dealer is stored under code 4711 zero-padded to nine digits (000004711) and flagged
		// BE_CUSTOMER. Its bank is a separate WMS_ORGANIZATION row, reached through BANK_ID and
		// marked IS_SYS.
		List<Map<String, Object>> rows = TestContext.rows("select d.NAME, d.CONTACT_NAME, d.CONTACT_TELEPHONE, d.CONTACT2_NAME, d.CITY,"
				+ " b.CODE as BANK, b.IS_SYS as BANK_IS_SYS from WMS_ORGANIZATION d join WMS_ORGANIZATION b on b.ID = d.BANK_ID where d.CODE = '000004711' and d.BE_CUSTOMER");
		assertEquals(1, rows.size());
		assertEquals("Dealer 4711 new", rows.get(0).get("NAME"));
		assertEquals("Wang", rows.get(0).get("CONTACT_NAME"));
		assertEquals("555", rows.get(0).get("CONTACT_TELEPHONE"));
		assertEquals("Zhao", rows.get(0).get("CONTACT2_NAME"));
		assertEquals("Liuzhou", rows.get(0).get("CITY"));
		assertEquals("B47", rows.get(0).get("BANK"));
		assertEquals(true, rows.get(0).get("BANK_IS_SYS"));
		assertEquals("FINISH", lastLog("SYNC_RETAILER").get("STATUS"));
	}

	@Test
	public void returnAutoTransInfoStoresRecordsInTwentyFourHourTimeAndLogsTheReply() throws Exception {
		// Two records are sent: one with a 17-character VIN and one whose VIN is 'short'. The flag
		// is still 0, but only the first is stored, so a bad VIN is skipped rather than failing
		// the batch.
		String reply = service.returnAutoTransInfo("<root><TRANS_INFO><VIN>LT4AUTO0000000001</VIN><TRANS_TIME>2026-12-17 12:30:00</TRANS_TIME>"
				+ "<STATUS>S</STATUS><DESC>moved</DESC></TRANS_INFO><TRANS_INFO><VIN>short</VIN><TRANS_TIME>2026-12-17 13:00:00</TRANS_TIME>"
				+ "<STATUS>S</STATUS></TRANS_INFO></root>");
		assertTrue(reply, reply.contains("<Flag>0</Flag>"));
		List<Map<String, Object>> infos = TestContext.rows("select * from WMS_AUTO_TRANS_INFO where VIN = 'LT4AUTO0000000001'");
		assertEquals(1, infos.size());
		// The stored time must keep hour 12 as 12, which a 12-hour hh pattern would read as 0.
		// STATUS S is stored as SUCCESS true.
		assertEquals(Timestamp.valueOf("2026-12-17 12:30:00"), infos.get(0).get("TRANS_TIME"));
		assertEquals(true, infos.get(0).get("SUCCESS"));
		assertEquals(0, TestContext.rows("select * from WMS_AUTO_TRANS_INFO where VIN = 'short'").size());
		// The reply is logged under AUTO_TRANS as FINISH, with its exact text.
		Map<String, Object> log = lastLog("AUTO_TRANS");
		assertEquals("FINISH", log.get("STATUS"));
		assertEquals(reply, log.get("RESPONSE_CONTENT"));

		// Unparseable input gives flag E.
		reply = service.returnAutoTransInfo("not xml");
		assertTrue(reply, reply.contains("<Flag>E</Flag>"));
		// A record that cannot be stored, here for a description longer than its column
		reply = service.returnAutoTransInfo("<root><TRANS_INFO><VIN>LT4AUTO0000000003</VIN><TRANS_TIME>2026-12-17 12:30:00</TRANS_TIME>"
				+ "<STATUS>S</STATUS><DESC>" + String.format("%02001d", 3) + "</DESC></TRANS_INFO></root>");
		// The format "%02001d" has a zero flag and width 2001, so it pads 3 into a 2001-character
		// DESC. That single failing store turns the whole reply flag to E.
		assertTrue(reply, reply.contains("<Flag>E</Flag>"));

		// The send manager reads SAP's replies the same way
		TestContext.dao().store(new DefaultEdiSendManager(null, null, null, null, null, null).getAutoTransInfosFromXml(
				"<root><TRANS_INFO><VIN>LT4AUTO0000000002</VIN><TRANS_TIME>2026-12-17 12:45:00</TRANS_TIME><STATUS>E</STATUS>"
						+ "<DESC/></TRANS_INFO></root>").get(0));
		// The manager is built with six null arguments because only its XML parsing is exercised
		// here. The stored 12:45 time confirms that this path keeps hours in 24-hour form as well.
		assertEquals(Timestamp.valueOf("2026-12-17 12:45:00"),
				TestContext.rows("select TRANS_TIME from WMS_AUTO_TRANS_INFO where VIN = 'LT4AUTO0000000002'").get(0).get("TRANS_TIME"));
	}

	@Test
	public void returnDispatchSetsFailedReceiptsBackToReadyUpToResendCount() {
		// The resend limit comes from the global parameters, and the counts below assume it is 5.
		assertEquals("5", GlobalParamUtils.getGloableStringValue("resendCount"));
		// Seeds a finished RTCF log whose MESSAGE_ID, 4242, matches the Id in the return below,
		// with RE_SENDER_COUNT already at 5.
		TestContext.update(
				"insert into WMS_INTERFACE_LOG (TYPE, TO_SYS, REQUEST, STATUS, RE_SENDER_COUNT, SUCCESS_NUM, FAIL_NUM, MESSAGE_ID)"
						+ " values ('RTCF', 'EAI', 'REQUEST', 'FINISH', 5, 0, 0, 4242)");
		// A return with SuccessCode 3 for Id 4242; its CommandField RRTCF becomes the type under
		// which the return itself is logged.
		String failed = "<root><RETURN_INFO><CommandField>RRTCF</CommandField><Id>4242</Id><DeliveryNo>D4242</DeliveryNo>"
				+ "<SuccessCode>3</SuccessCode><Memo>short</Memo></RETURN_INFO></root>";
		assertTrue(service.returnDispatch(failed).contains("<status>0</status>"));
		Map<String, Object> log = TestContext.rows("select * from WMS_INTERFACE_LOG where TYPE = 'RTCF' and MESSAGE_ID = 4242").get(0);
		// The failed receipt puts the log back to READY and raises RE_SENDER_COUNT from 5 to 6, so
		// a count equal to the limit still earns one more send.
		assertEquals("READY", log.get("STATUS"));
		assertEquals(6, log.get("RE_SENDER_COUNT"));

		// With the count now at 6, above the limit of 5, the same failure leaves the log FINISH.
		// The return call itself is still logged as a finished RRTCF.
		TestContext.update(
				"update WMS_INTERFACE_LOG set STATUS = 'FINISH' where TYPE = 'RTCF' and MESSAGE_ID = 4242");
		service.returnDispatch(failed);
		assertEquals("FINISH", TestContext.rows("select STATUS from WMS_INTERFACE_LOG where TYPE = 'RTCF' and MESSAGE_ID = 4242").get(0).get("STATUS"));
		assertEquals("FINISH", lastLog("RRTCF").get("STATUS"));

		// Unparseable input gives status E together with the XML parse-error text.
		String reply = service.returnDispatch("not xml");
		assertTrue(reply, reply.contains("<status>E</status>") && reply.contains("XML文件解析出错;"));
	}
}
