package com.melnolix.thorn.client.utils;

public class StringUtils {

	/**
	 * Null or "" is empty; blanks are not.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
