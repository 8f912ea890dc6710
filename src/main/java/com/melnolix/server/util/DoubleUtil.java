/*
 * Formats and compares doubles at two decimal places using BigDecimal half-up rounding, and draws
 * random integers in a range.
 */
package com.melnolix.server.util;

import java.math.BigDecimal;

/**
 * 
 * @描述:对double的处理
 */
public class DoubleUtil {

	/**
	 * Cuts the text after the first dot to two digits without rounding, and pads a single digit
	 * with a zero: 3.456 gives 3.45, 3.4 gives 3.40, 7 gives 7.00.
	 */
	public static String format2Fraction(String val) {
		String result = "";
		int i = val.indexOf(".");
		if (i >= 0) {
			result = val.substring(0, i);
			String fraction = val.substring(i + 1);
			if (fraction.length() == 1) {
				result = result + "." + fraction + "0";
			} else if (fraction.length() == 2) {
				result = result + "." + fraction;
			} else {
				result = result + "." + fraction.substring(0, 2);
			}
		} else {
			result = val + ".00";
		}
		return result;
	}

	public static String format2Fraction(Double val) {
		if (val == null) {
			return "";
		}
		// Rounding first means the cut drops nothing: 2.345 becomes 2.35. toPlainString keeps
		// large values out of exponent form, which the dot search would misread.
		return format2Fraction(BigDecimal.valueOf(round(val, 2)).toPlainString());
	}

	public static Boolean compare2Faction(Double val1, Double val2) {
		if (val1 == null || val2 == null) {
			return false;
		}
		Double f1 = round(val1, 2);
		Double f2 = round(val2, 2);
		return f1.equals(f2);
	}

	public static Double round(Double v, int scale) {
		if (scale < 0) {
			scale = 0;
		}
		// Building from Double.toString rounds the printed decimal, so 1.005 at scale 2 gives 1.01
		// rather than the 1.00 its binary value would give.
		BigDecimal b = new BigDecimal(Double.toString(v));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static Double round(Double v) {
		return round(v, 2);
	}

	// 生成一个随机随机数，范围为1-val之间
	public static Integer random(Integer val) {
		// Math.random is in [0,1), so for val 10 the product stays below 10 and the result is 1 to
		// 10.
		return new Double(Math.random() * val).intValue() + 1;
	}
}
