package com.melnolix.swms.server.service;

import com.melnolix.server.util.GlobalSessionParamUtils;

/**
 * Global parameters of the warehouse system, read from their ParamBean beans.
 */
public class GlobalParamUtils {

	public static String getGloableStringValue(String key) {
		Object value = GlobalSessionParamUtils.getServerGlobalParam(key);
		return value == null ? null : value.toString();
	}
}
