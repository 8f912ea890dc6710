/*
 * Checks the static helpers DoubleUtil, XMLUtils and DateUtil directly, without building the
 * Spring context.
 */
package com.melnolix.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnolix.swms.server.utils.XMLUtils;

import java.util.Arrays;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void doubleUtilCutsTextButRoundsNumbers() {
		// The String overload truncates and pads to two decimals ("3.456" gives "3.45", "3" gives
		// "3.00"). The double overload rounds instead: 2.345 gives "2.35".
		assertEquals("3.45", DoubleUtil.format2Fraction("3.456"));
		assertEquals("3.40", DoubleUtil.format2Fraction("3.4"));
		assertEquals("3.00", DoubleUtil.format2Fraction("3"));
		assertEquals("2.35", DoubleUtil.format2Fraction(2.345));
		assertEquals("12345678.90", DoubleUtil.format2Fraction(12345678.9));
		assertEquals(1.01, DoubleUtil.round(1.005), 0);
		assertTrue(DoubleUtil.compare2Faction(1.004, 1.0));
		assertFalse(DoubleUtil.compare2Faction(null, 1.0));
	}

	@Test
	public void xmlUtilsRepliesAndSequence() {
		assertEquals("<a><b/></a>", XMLUtils.del_r(" <a>\r\n\t<b/></a> "));
		assertEquals("120", XMLUtils.trimLeftZero("00120"));
		assertTrue(XMLUtils.getMISErrorXML(Arrays.asList("x"), true).contains("<status>1</status>"));
		assertTrue(XMLUtils.getMISErrorXML(Arrays.asList("x"), false).contains("<status>W</status>"));
		assertTrue(XMLUtils.getMISAllSucessOrErrorXml(false, null).contains("<status>E</status>"));
		// seq is a shared static counter. Set to 999999, genSeq returns it once and then wraps to
		// "000001", so the sequence stays six digits. Other code that reads seq afterwards sees
		// the changed value.
		XMLUtils.seq = 999999;
		assertEquals("999999", XMLUtils.genSeq());
		assertEquals("000001", XMLUtils.genSeq());
	}

	@Test
	public void dateUtilReadsTheMessagesFormatStrictly() {
		assertEquals("2026-12-17 12:30:00", DateUtil.formatDateYMD_HMSToStr(DateUtil.getDate("2026-12-17 12:30:00")));
		// 12 * 3600 + 30 * 60 = 45000 seconds since midnight.
		assertEquals(45000, DateUtil.getSeconds("12:30:00").intValue());
		try {
			// Parsing is strict: month 13 must throw IllegalArgumentException rather than roll
			// over into the next year.
			DateUtil.getDate("2026-13-17 12:30:00");
			fail("month 13 accepted");
		} catch (IllegalArgumentException e) {
		}
	}
}
