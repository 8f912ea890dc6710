/*
 * Exercises EdiWebService operations that read and write warehouse rows: vehicle offline receipts
 * with their VSN rules, certificate sync, the offline-data return, and the sendOrder commands for
 * orders, cancellations, purchase plans and stock confirmation. Most tests first send a vehicle
 * offline so that its item, ASN and ASN detail exist, then run the operation under test and read
 * rows back through TestContext. detail ties a VIN, stored in PROP_C2, to its single ASN detail
 * row. asnCodePattern derives the expected ASN code from the warehouse ID and today's date.
 */
package com.melnolix.swms.server.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnolix.TestContext;
import com.melnolix.server.util.DateUtil;
import com.melnolix.server.util.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The operations that work on warehouse data (warehouse-data.sql), through the Spring-built
 * EdiWebService, and the rules they rest on. VINs start with LT8; item codes are AB12LT801x
 * (model AB12, colour 01), one x per test.
 */
public class WarehouseOperationsTest {

	private final EdiWebService service = TestContext.bean("ediWebService");

	/**
	 * The current two-digit year. The production code stored in PROP_C1 is prefixed with it, so
	 * expectations are computed at run time rather than fixed.
	 */
	private static final String YY = DateUtil.format(new Date(), "yy");

	/**
	 * Builds one VhOffLine record. In these tests source LZ lands in warehouse W1 and LD in LT8LD.
	 * The VSN carries the item code followed by the production code.
	 */
	private static String vh(String vin, String source, String vsn, String motor, String offlineTime) {
		return "<VhOffLine><Tracecode>T</Tracecode><LogisticsID>ANJI</LogisticsID><Source>" + source + "</Source><VIN>" + vin
				+ "</VIN><OfflineTime>" + offlineTime + "</OfflineTime><VSN>" + vsn + "</VSN><StartTime>2026-12-17 08:00:00</StartTime>"
				+ "<Motocode>" + motor + "</Motocode><OperTime>2026-12-17 10:00:00</OperTime></VhOffLine>";
	}

	/**
	 * Wraps the fields in a tgtOMAI element whose CommandField chooses what sendOrder does; SNDA,
	 * SCAN, QDJH and QDKW are used here.
	 */
	private static String tgt(String command, String fields) {
		return "<tgtOMAI><CommandField>" + command + "</CommandField>" + fields + "</tgtOMAI>";
	}

	/**
	 * An SNDA order entry from W1 with VehicleAmount 2. The extra text is appended last so that a
	 * test can add fields such as OrderType.
	 */
	private static String snda(String deliveryNumber, String dealer, String transport, String material, String extra) {
		return tgt("SNDA", "<Id>1</Id><UniqueCode>000000000001</UniqueCode><OriginalSpot>W1</OriginalSpot><DeliveryNumber>" + deliveryNumber
				+ "</DeliveryNumber><DestinationSpot>" + dealer + "</DestinationSpot><TransportingMethod>" + transport
				+ "</TransportingMethod><Material>" + material + "</Material><PlanningLeavingTime>2026-12-18 00:00:00</PlanningLeavingTime>"
				+ "<PlanningArrivingTime>2026-12-20 00:00:00</PlanningArrivingTime><Priority>1</Priority><OrderDate>2026-12-17</OrderDate>"
				+ "<VehicleAmount>2</VehicleAmount><Node>N1</Node>" + extra);
	}

	/**
	 * Joins the detail found by VIN to its ASN and bill type, exposing the ASN code, expected
	 * quantity and bill code as extra columns. It asserts exactly one row, naming the VIN in the
	 * failure message.
	 */
	private static Map<String, Object> detail(String vin) {
		List<Map<String, Object>> rows = TestContext.rows("select d.*, a.CODE ASN_CODE, a.EXPECTED_QUANTITY ASN_QUANTITY, b.CODE BILL"
				+ " from WMS_ASN_DETAIL d join WMS_ASN a on a.ID = d.ASN_ID join WMS_BILL_TYPE b on b.ID = a.BILL_TYPE_ID where d.PROP_C2 = ?", vin);
		assertEquals(vin, 1, rows.size());
		return rows.get(0);
	}

	private static long warehouseId(String code) {
		// Cast through Number so that whatever numeric type the ID column maps to converts to
		// long.
		return ((Number) TestContext.rows("select ID from WMS_WAREHOUSE where CODE = ?", code).get(0).get("ID")).longValue();
	}

	private static String asnCodePattern(String warehouse) {
		// For example, warehouse ID 3 gives RV_OFFLINE3- followed by eight date digits and then
		// four sequence digits.
		return "RV_OFFLINE" + warehouseId(warehouse) + "-" + DateUtil.format(new Date(), "yyyyMMdd") + "\\d{4}";
	}

	@Test
	public void sendVehicleOfflineMakesTheItemAndOneAsnThenUpdatesAndRefusesAShortVin() {
		// The item must be absent beforehand, so the checks below prove that the offline send
		// creates it.
		assertTrue(TestContext.rows("select * from WMS_ITEM where CODE = 'AB12LT801A'").isEmpty());
		// Two 17-character VINs whose VSNs share the ten-character item code AB12LT801A. They
		// differ only in production code (C45 and C46), motor and offline time.
		String reply = service.sendVehicleOffline("<root>" + vh("LT8A0000000000001", "LZ", "AB12LT801AC45X", "M1", "2026-12-17 10:00:01")
				+ vh("LT8A0000000000002", "LZ", "AB12LT801AC46X", "M2", "2026-12-17 10:00:02") + "</root>");
		assertTrue(reply, reply.contains("<status>0</status>"));
		List<Map<String, Object>> items = TestContext.rows("select i.ID, m.CAR_TYPE_CODE, c.CODE COLOR from WMS_ITEM i join WMS_VH_MODEL m"
				+ " on m.ID = i.VH_MODEL_ID join WMS_VH_COLOR c on c.ID = i.VH_COLOR_ID where i.CODE = 'AB12LT801A'");
		// One item serves both vehicles, linked through VH_MODEL_ID and VH_COLOR_ID to model AB12
		// and colour 01.
		assertEquals(1, items.size());
		assertEquals("AB12", items.get(0).get("CAR_TYPE_CODE"));
		assertEquals("01", items.get(0).get("COLOR"));

		Map<String, Object> first = detail("LT8A0000000000001"), second = detail("LT8A0000000000002");
		// Both details share one ASN of bill type RV_OFFLINE, whose expected quantity of 2.0
		// counts both vehicles.
		assertEquals(first.get("ASN_ID"), second.get("ASN_ID"));
		assertEquals("RV_OFFLINE", first.get("BILL"));
		assertTrue((String) first.get("ASN_CODE"), ((String) first.get("ASN_CODE")).matches(asnCodePattern("W1")));
		assertEquals(2.0, first.get("ASN_QUANTITY"));
		assertEquals(items.get(0).get("ID"), first.get("ITEM_ID"));
		assertEquals("OPEN", first.get("STATUS"));
		// PROP_C1 is the year followed by the three VSN characters after the item code, so C45
		// becomes yyC45. PROP_C5 keeps the whole VSN, PROP_C4 the motor code and PROP_D3 the
		// offline time.
		assertEquals(YY + "C45", first.get("PROP_C1"));
		assertEquals("AB12LT801AC45X", first.get("PROP_C5"));
		assertEquals("M1", first.get("PROP_C4"));
		assertEquals(DateUtil.getDate("2026-12-17 10:00:01"), first.get("PROP_D3"));

		// Resends VIN ...0001 with a new motor code, together with a 16-character VIN. The short
		// VIN is refused with status W and is listed as VIN, two semicolons, then its error, while
		// the other record still goes through.
		reply = service.sendVehicleOffline("<root>" + vh("LT8A0000000000001", "LZ", "AB12LT801AC45X", "M1b", "2026-12-17 10:00:01")
				+ vh("LT8A000000000003", "LZ", "AB12LT801AC47X", "M3", "2026-12-17 10:00:03") + "</root>");
		assertTrue(reply, reply.contains("<status>W</status>") && reply.contains("<optMessage>LT8A000000000003;;VIN位数不正确;</optMessage>"));
		Map<String, Object> updated = detail("LT8A0000000000001");
		// The same detail ID shows the resend updated the row in place.
		assertEquals(first.get("ID"), updated.get("ID"));
		assertEquals("M1b", updated.get("PROP_C4"));
	}

	@Test
	public void vsnRulesByLengthFactoryMonthLetterAndModel() {
		// Calendar months are zero-based, hence the +1.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// The expected PROP_C1 for production code X45 uses the current year, or the previous year
		// when the test runs in January to March. For example, year 27 in February gives 26X45;
		// %02d keeps a two-digit year.
		String october = String.format("%02d", Integer.parseInt(YY) - (month <= 3 ? 1 : 0)) + "X45";
		// Seven vehicles, one per rule: an LZ VSN with X in the month position, an LZ VSN with
		// production code 000, a 15-character LD VSN, a 14-character LD VSN, a 15-character LZ
		// VSN, a 13-character LZ VSN, and an LZ VSN starting ZZ99 instead of AB12.
		String reply = service.sendVehicleOffline("<root>"
				+ vh("LT8V0000000000001", "LZ", "AB12LT801VX45X", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000002", "LZ", "AB12LT801V000X", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000003", "LD", "AB12LT801VZZ999", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000004", "LD", "AB12LT801VC45X", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000005", "LZ", "AB12LT801VZZ999", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000006", "LZ", "AB12LT801VC45", "M", "2026-12-17 10:00:00")
				+ vh("LT8V0000000000007", "LZ", "ZZ99LT801VC45X", "M", "2026-12-17 10:00:00") + "</root>");
		assertTrue(reply, reply.contains("<status>W</status>"));
		assertEquals(october, detail("LT8V0000000000001").get("PROP_C1"));
		// Production code 000 is expected to be stored as A0000, without the year prefix.
		assertEquals("A0000", detail("LT8V0000000000002").get("PROP_C1"));
		// For the 15-character LD VSN, PROP_C1 is its last five characters (ZZ999) with no year.
		// PROP_C3 is the VIN's first four characters plus those five (LT8VZZ999), and the ASN
		// belongs to warehouse LT8LD.
		Map<String, Object> ld = detail("LT8V0000000000003");
		assertEquals("ZZ999", ld.get("PROP_C1"));
		assertEquals("LT8VZZ999", ld.get("PROP_C3"));
		assertTrue((String) ld.get("ASN_CODE"), ((String) ld.get("ASN_CODE")).matches(asnCodePattern("LT8LD")));
		// Each of the four refused vehicles is listed with its own message while the batch status
		// stays W, and none of them gets a detail row.
		assertTrue(reply, reply.contains("LT8V0000000000004;;柳东库VSN位数必须是15位;"));
		assertTrue(reply, reply.contains("LT8V0000000000005;;非柳东库VSN位数不能是15位;"));
		assertTrue(reply, reply.contains("LT8V0000000000006;;VSN位数错误;"));
		assertTrue(reply, reply.contains("LT8V0000000000007;;VSN码错误;"));
		assertTrue(TestContext.rows("select * from WMS_ASN_DETAIL where PROP_C2 in ('LT8V0000000000004', 'LT8V0000000000005',"
				+ " 'LT8V0000000000006', 'LT8V0000000000007')").isEmpty());
	}

	@Test
	public void offlineCarNumberClosesAnAsnAfterSoManyVehicles() {
		// offlineCarNumber caps the vehicles per ASN. It is set to 1 here and put back to 50 in
		// finally, even if the call throws, so later tests can still share ASNs.
		Settings.setValue("offlineCarNumber", "1");
		try {
			service.sendVehicleOffline("<root>" + vh("LT8B0000000000001", "LZ", "AB12LT801BC45X", "M", "2026-12-17 10:00:00")
					+ vh("LT8B0000000000002", "LZ", "AB12LT801BC46X", "M", "2026-12-17 10:00:00") + "</root>");
		} finally {
			Settings.setValue("offlineCarNumber", "50");
		}
		Map<String, Object> first = detail("LT8B0000000000001"), second = detail("LT8B0000000000002");
		// With a cap of 1, each vehicle opens its own ASN with quantity 1.
		assertNotEquals(first.get("ASN_ID"), second.get("ASN_ID"));
		assertEquals(1.0, first.get("ASN_QUANTITY"));
		assertEquals(1.0, second.get("ASN_QUANTITY"));
		String code = (String) first.get("ASN_CODE");
		// The second ASN's four-digit suffix is the first's plus one, for example 0007 then 0008.
		// Both codes are assumed to have the same length.
		assertEquals(Integer.parseInt(code.substring(code.length() - 4)) + 1, Integer.parseInt(((String) second.get("ASN_CODE")).substring(code.length() - 4)));
	}

	@Test
	public void syncVhCertificateWritesTheCertificateIntoTheLot() {
		// Creates the detail for the VIN named by the first certificate.
		service.sendVehicleOffline("<root>" + vh("LT8C0000000000001", "LZ", "AB12LT801CC45X", "M", "2026-12-17 10:00:00") + "</root>");
		String cert = "<VhCert><CertID>%s</CertID><CertIDFull>%s</CertIDFull><VIN>%s</VIN><IsAvailable>Y</IsAvailable>"
				+ "<OperTime>2026-12-17 11:00:00</OperTime><Source>MIS</Source></VhCert>";
		// The second certificate names a VIN that was never sent offline.
		String reply = service.syncVhCertificate("<root>" + String.format(cert, "C1", "CF-1", "LT8C0000000000001")
				+ String.format(cert, "C9", "CF-9", "LT8C0000000000099") + "</root>");
		// The unknown VIN is reported under its CertID with status W. The known one has CertIDFull
		// written into PROP_C6 of its detail.
		assertTrue(reply, reply.contains("<status>W</status>") && reply.contains("<optMessage>C9;;LT8C0000000000099不存在;</optMessage>"));
		assertEquals("CF-1", detail("LT8C0000000000001").get("PROP_C6"));

		// A certificate number longer than the lot's column is not written, and the reply says so
		service.sendVehicleOffline("<root>" + vh("LT8C0000000000002", "LZ", "AB12LT801CC46X", "M", "2026-12-17 10:00:00") + "</root>");
		// Adds a WMS_ITEM_KEY row holding only this VIN in PROP_C2.
		TestContext.update("insert into WMS_ITEM_KEY (PROP_C2) values ('LT8C0000000000002')");
		// %0300d pads 2 to 300 digits. The reply is status E with the database-error text, and
		// PROP_C6 stays null.
		reply = service.syncVhCertificate("<root>" + String.format(cert, "C2", String.format("%0300d", 2), "LT8C0000000000002") + "</root>");
		assertTrue(reply, reply.contains("<status>E</status>") && reply.contains("数据库操作出错"));
		assertNull(detail("LT8C0000000000002").get("PROP_C6"));
	}

	@Test
	public void returnVehicleOfflineGivesBackTheFactorysVehiclesUpToMaxCount() {
		// Three LD vehicles with offline times one second apart, later than the offline times used
		// by the other tests.
		service.sendVehicleOffline("<root>" + vh("LT8R0000000000001", "LD", "AB12LT801R31C45", "M1", "2031-01-01 00:00:01")
				+ vh("LT8R0000000000002", "LD", "AB12LT801R31C46", "M2", "2031-01-01 00:00:02")
				+ vh("LT8R0000000000003", "LD", "AB12LT801R31C47", "M3", "2031-01-01 00:00:03") + "</root>");
		// MaxCount 2, with OperTime before all three, returns the two earliest in offline order.
		// Each carries VIN, VSN, motor code, storage warehouse LT8LD, an empty in-storage date,
		// the offline date and the source.
		String reply = service.returnVehicleOffline("<root><Source>LD</Source><OperTime>2031-01-01 00:00:00</OperTime><MaxCount>2</MaxCount></root>");
		assertTrue(reply, reply.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><Status>0</Status><ErrorMsg></ErrorMsg>"
				+ "<srcOffLineDataReturn><VIN>LT8R0000000000001</VIN><VSN>AB12LT801R31C45</VSN><MotoCode>M1</MotoCode><StorageCode>LT8LD</StorageCode>"
				+ "<InstorageDate></InstorageDate><OfflineDate>2031-01-01 00:00:01</OfflineDate><Source>LD</Source></srcOffLineDataReturn>"
				+ "<srcOffLineDataReturn><VIN>LT8R0000000000002</VIN>"));
		// split yields one more piece than there are elements, hence the minus one.
		assertEquals(2, reply.split("<srcOffLineDataReturn>").length - 1);

		// An OperTime equal to the second vehicle's offline time drops the first vehicle and keeps
		// the second, so vehicles at or after OperTime qualify.
		reply = service.returnVehicleOffline("<root><Source>LD</Source><OperTime>2031-01-01 00:00:02</OperTime><MaxCount>5</MaxCount></root>");
		assertTrue(reply, !reply.contains("LT8R0000000000001") && reply.contains("LT8R0000000000002") && reply.contains("LT8R0000000000003"));

		// Without MaxCount the reply is Status 1 with the MaxCount error text.
		reply = service.returnVehicleOffline("<root><Source>LD</Source><OperTime>2031-01-01 00:00:00</OperTime></root>");
		assertTrue(reply, reply.contains("<Status>1</Status><ErrorMsg>MaxCount不能为空;</ErrorMsg>"));
	}

	@Test
	public void sendOrderCreatesSalesOrdersAndCancelsThem() {
		service.sendVehicleOffline("<root>" + vh("LT8S0000000000001", "LZ", "AB12LT801SC45X", "M", "2026-12-17 10:00:00") + "</root>");
		// Two SNDA entries to dealer S001 by transport ZA, sharing one material whose item the
		// offline send above created. Flag 0 means both were accepted.
		String reply = service.sendOrder("<root>" + snda("LT8D1", "S001", "ZA", "AB12LT801S26C45", "") + snda("LT8D2", "S001", "ZA", "AB12LT801S26C45", "") + "</root>");
		assertTrue(reply, reply.contains("<Flag>0</Flag>"));
		List<Map<String, Object>> orders = TestContext.rows("select o.*, b.CODE BILL, w.CODE WAREHOUSE, c.CODE CUSTOMER, k.CODE BANK, l.TYPE DOCK"
				+ " from WMS_ORDER o join WMS_BILL_TYPE b on b.ID = o.BILL_TYPE_ID join WMS_WAREHOUSE w on w.ID = o.WAREHOUSE_ID join WMS_ORGANIZATION c"
				+ " on c.ID = o.CUSTOMER_ID join WMS_ORGANIZATION k on k.ID = o.BANK_ID join WMS_LOCATION l on l.ID = o.DOCK_ID where o.CODE = 'LT8D1'");
		assertEquals(1, orders.size());
		Map<String, Object> order = orders.get(0);
		// The fields are joined into one string so that a single assertion shows them all: bill
		// SP_SALE, warehouse W1, customer S001, bank B01, dock location type SHIP, status ACTIVE
		// and TRIPARTITE true.
		assertEquals("SP_SALE W1 S001 B01 SHIP ACTIVE true", order.get("BILL") + " " + order.get("WAREHOUSE") + " " + order.get("CUSTOMER")
				+ " " + order.get("BANK") + " " + order.get("DOCK") + " " + order.get("STATUS") + " " + order.get("TRIPARTITE"));
		List<Map<String, Object>> lines = TestContext.rows("select * from WMS_ORDER_DETAIL where ORDER_ID = ?", order.get("ID"));
		// One line whose quantity of 2 comes from VehicleAmount. PROP_C1 is the material past its
		// ten-character item code: 26C45.
		assertEquals(1, lines.size());
		assertEquals(2.0, lines.get(0).get("ORDER_QUANTITY"));
		assertEquals("26C45", lines.get(0).get("PROP_C1"));

		// Resending LT8D1 is refused with flag 1 and the duplicate-DeliveryNumber text, and no
		// second order is created.
		reply = service.sendOrder("<root>" + snda("LT8D1", "S001", "ZA", "AB12LT801S26C45", "") + "</root>");
		assertTrue(reply, reply.contains("<Flag>1</Flag>") && reply.contains("<ZTEXT>DeliveryNumber重复;</ZTEXT>"));
		assertEquals(1, TestContext.rows("select * from WMS_ORDER where CODE = 'LT8D1'").size());

		// Gives only LT8D1 a carrier, so the two cancellations differ in whether a SCAN log is
		// written.
		TestContext.update("update WMS_ORDER set CARRIER_ID = (select ID from WMS_ORGANIZATION where CODE = 'ANJI') where CODE = 'LT8D1'");
		String scan = "<root>" + tgt("SCAN", "<DeliveryNumber>LT8D1</DeliveryNumber><TransportingMethod>ZA</TransportingMethod>")
				+ tgt("SCAN", "<DeliveryNumber>LT8D2</DeliveryNumber><TransportingMethod>ZA</TransportingMethod>") + "</root>";
		// SCAN cancels both orders. Each becomes CANCEL with one RCAN log keyed by its order ID,
		// and only LT8D1, the one with a carrier, also gets a SCAN log.
		reply = service.sendOrder(scan);
		assertTrue(reply, reply.contains("<Flag>0</Flag>"));
		for (String code : new String[] { "LT8D1", "LT8D2" }) {
			Map<String, Object> cancelled = TestContext.rows("select ID, STATUS from WMS_ORDER where CODE = ?", code).get(0);
			assertEquals("CANCEL", cancelled.get("STATUS"));
			assertEquals(code, 1, TestContext.rows("select * from WMS_INTERFACE_LOG where TYPE = 'RCAN' and MESSAGE_ID = ?", cancelled.get("ID")).size());
			List<Map<String, Object>> anji = TestContext.rows("select REQUEST_CONTENT from WMS_INTERFACE_LOG where TYPE = 'SCAN' and MESSAGE_ID = ?", cancelled.get("ID"));
			assertEquals(code, code.equals("LT8D1") ? 1 : 0, anji.size());
		}
	}

	@Test
	public void sendOrderRefusesEntriesLackingWhatTheyNeedAndKeepsNothingOfAFailedBatch() {
		service.sendVehicleOffline("<root>" + vh("LT8M0000000000001", "LZ", "AB12LT801MC45X", "M", "2026-12-17 10:00:00") + "</root>");
		String material = "AB12LT801M26C45";
		// Each of the first four entries has one of these fields removed. The QDKW entry has no
		// Vin.
		String[] fields = { "<OriginalSpot>W1</OriginalSpot>", "<DestinationSpot>S001</DestinationSpot>", "<Material>" + material + "</Material>",
				"<Priority>1</Priority>" };
		String reply = service.sendOrder("<root>" + snda("LT8M1", "S001", "ZA", material, "").replace(fields[0], "")
				+ snda("LT8M2", "S001", "ZA", material, "").replace(fields[1], "") + snda("LT8M3", "S001", "ZA", material, "").replace(fields[2], "")
				+ snda("LT8M4", "S001", "ZA", material, "").replace(fields[3], "") + tgt("QDKW", "<Warehouse>W1</Warehouse>") + "</root>");
		// Each missing field is reported in its own ZTEXT, and the overall flag is 1.
		assertTrue(reply, reply.contains("<Flag>1</Flag>") && reply.contains("<ZTEXT>OriginalSpot不能为空;</ZTEXT>")
				&& reply.contains("<ZTEXT>DestinationSpot不能为空;</ZTEXT>") && reply.contains("<ZTEXT>Material不能为空;</ZTEXT>")
				&& reply.contains("<ZTEXT>Priority不能为空;</ZTEXT>") && reply.contains("<ZTEXT>Vin不能为空;</ZTEXT>"));

		// A valid entry goes alongside one whose Priority is x. The database error fails the batch
		// with flag 1, and the check below finds no LT8M order from either call.
		reply = service.sendOrder("<root>" + snda("LT8M5", "S001", "ZA", material, "") + snda("LT8M6", "S001", "ZA", material, "").replace(fields[3], "<Priority>x</Priority>") + "</root>");
		assertTrue(reply, reply.contains("<Flag>1</Flag>") && reply.contains("数据库操作出错"));
		assertTrue(TestContext.rows("select * from WMS_ORDER where CODE like 'LT8M%'").isEmpty());
	}

	@Test
	public void sendOrderChoosesTheBillTypeByOrderTypeTransportAndCustomer() {
		service.sendVehicleOffline("<root>" + vh("LT8T0000000000001", "LZ", "AB12LT801TC45X", "M", "2026-12-17 10:00:00") + "</root>");
		String material = "AB12LT801T26C45";
		// Five entries vary the destination, transport and OrderType; the expected bill code for
		// each delivery number is listed below. LT8T5, sent to the same destination as LT8T2 but
		// by ZC, gets no bill type.
		String reply = service.sendOrder("<root>" + snda("LT8T1", "LT8WH", "ZB", material, "") + snda("LT8T2", "0009450093", "ZD", material, "")
				+ snda("LT8T3", "S001", "ZD", material, "") + snda("LT8T4", "S001", "ZA", material, "<OrderType>LP</OrderType>")
				+ snda("LT8T5", "0009450093", "ZC", material, "") + "</root>");
		assertTrue(reply, reply.contains("<Flag>0</Flag>"));
		String[][] expected = { { "LT8T1", "SP_MOVE" }, { "LT8T2", "SP_LADING" }, { "LT8T3", "SP_SELF" }, { "LT8T4", "SP_CLAINS" }, { "LT8T5", null } };
		for (String[] pair : expected) {
			// The left join keeps an order with no bill type, so a null BILL_TYPE_ID yields a null
			// CODE.
			List<Map<String, Object>> orders = TestContext.rows("select b.CODE from WMS_ORDER o left join WMS_BILL_TYPE b on b.ID = o.BILL_TYPE_ID where o.CODE = ?", pair[0]);
			assertEquals(pair[0], pair[1], orders.get(0).get("CODE"));
		}
	}

	@Test
	public void qdjhCreatesUpdatesAndClosesAPurchasePlan() {
		// FinalStatus, DeliveryNumber and PlanAmount are filled in. The Material AB12LT801QC45X
		// yields item AB12LT801Q and a plan VSN with its last character dropped, AB12LT801QC45.
		String plan = "<root>" + tgt("QDJH", "<FinalStatus>%s</FinalStatus><DeliveryNumber>%s</DeliveryNumber><Material>AB12LT801QC45X</Material>"
				+ "<PlanAmount>%s</PlanAmount><StartTime>20261218</StartTime><EndTime>20261225</EndTime>") + "</root>";
		// A U plan for a new code creates both the plan and the missing item.
		assertTrue(service.sendOrder(String.format(plan, "U", "LT8P1", "3")).contains("<Flag>0</Flag>"));
		assertEquals(1, TestContext.rows("select * from WMS_ITEM where CODE = 'AB12LT801Q'").size());
		String query = "select * from WMS_PO_ORDER where CODE = 'LT8P1' and VSN = 'AB12LT801QC45'";
		Map<String, Object> po = TestContext.rows(query).get(0);
		// StartTime and EndTime are day-only values; the plan runs from the first second of the
		// start day to the last second of the end day.
		assertEquals("3 U 2026-12-18 00:00:00 2026-12-25 23:59:59", po.get("PLAN_QUANTITY") + " " + po.get("STATUS") + " "
				+ DateUtil.formatDateYMD_HMSToStr((Date) po.get("START_DATE")) + " " + DateUtil.formatDateYMD_HMSToStr((Date) po.get("END_DATE")));

		// Resending the same code with U changes the quantity to 5 instead of adding a second
		// plan.
		assertTrue(service.sendOrder(String.format(plan, "U", "LT8P1", "5")).contains("<Flag>0</Flag>"));
		List<Map<String, Object>> plans = TestContext.rows(query);
		assertEquals(1, plans.size());
		assertEquals("5 U", plans.get(0).get("PLAN_QUANTITY") + " " + plans.get(0).get("STATUS"));

		// FinalStatus C sets the existing plan's status to C.
		assertTrue(service.sendOrder(String.format(plan, "C", "LT8P1", "5")).contains("<Flag>0</Flag>"));
		assertEquals("C", TestContext.rows(query).get(0).get("STATUS"));

		// C for a code with no plan is refused with flag 1. A U plan without Material is refused
		// for an empty VSN.
		String reply = service.sendOrder(String.format(plan, "C", "LT8P2", "5"));
		assertTrue(reply, reply.contains("<Flag>1</Flag>") && reply.contains("<ZTEXT>指定计划不存在</ZTEXT>"));
		reply = service.sendOrder(String.format(plan, "U", "LT8P3", "5").replace("<Material>AB12LT801QC45X</Material>", ""));
		assertTrue(reply, reply.contains("<Flag>1</Flag>") && reply.contains("VSN不能为空;"));

		// A new plan without EndTime ends on its start date
		assertTrue(service.sendOrder(String.format(plan, "U", "LT8P4", "5").replace("<EndTime>20261225</EndTime>", "")).contains("<Flag>0</Flag>"));
		po = TestContext.rows("select * from WMS_PO_ORDER where CODE = 'LT8P4'").get(0);
		assertEquals(po.get("START_DATE"), po.get("END_DATE"));
	}

	@Test
	public void qdkwConfirmsAVehicleInStockOrInTransitEvenBesideAnUnknownOne() {
		service.sendVehicleOffline("<root>" + vh("LT8K0000000000001", "LZ", "AB12LT801KC45X", "M", "2026-12-17 10:00:00") + "</root>");
		// A second VIN gets only a key row with PROP_C9 WX01, an inventory link, and an inventory
		// row with zero queued quantity and an empty status. It has no ASN detail.
		TestContext.update("insert into WMS_ITEM_KEY (PROP_C2, PROP_C9) values ('LT8K0000000000002', 'WX01')");
		TestContext.update("insert into WMS_ITEM_KEY_INVENTORY (ITEM_KEY_ID) select ID from WMS_ITEM_KEY where PROP_C2 = 'LT8K0000000000002'");
		TestContext.update("insert into WMS_INVENTORY (ITEM_KEY_INVENTORY_ID, QUEUED_QUANTITY, STATUS) select k.ID, 0, '' from WMS_ITEM_KEY_INVENTORY k"
				+ " join WMS_ITEM_KEY i on i.ID = k.ITEM_KEY_ID where i.PROP_C2 = 'LT8K0000000000002'");
		// Three confirmations: the offline vehicle, the seeded key and a VIN that exists nowhere.
		String reply = service.sendOrder("<root>" + tgt("QDKW", "<Vin>LT8K0000000000001</Vin><Warehouse>W1</Warehouse>")
				+ tgt("QDKW", "<Vin>LT8K0000000000002</Vin><Warehouse>W1</Warehouse>")
				+ tgt("QDKW", "<Vin>LT8K0000000000099</Vin><Warehouse>W1</Warehouse>") + "</root>");
		// Only the unknown VIN fails: the flag is W, with the not-found text and that VIN in
		// SERNR.
		assertTrue(reply, reply.contains("<Flag>W</Flag>") && reply.contains("<ZTEXT>转储商品车未找到;</ZTEXT>")
				&& reply.contains("<SERNR>LT8K0000000000099</SERNR>"));
		// The offline vehicle's detail gets PROP_C9 QW00, while the seeded key's WX01 is expected
		// to be cleared to null.
		assertEquals("QW00", detail("LT8K0000000000001").get("PROP_C9"));
		assertNull(TestContext.rows("select PROP_C9 from WMS_ITEM_KEY where PROP_C2 = 'LT8K0000000000002'").get(0).get("PROP_C9"));
	}
}
