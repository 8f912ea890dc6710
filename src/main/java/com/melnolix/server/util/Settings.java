/*
 * Reads string settings from the deamonConfig resource bundle, which is loaded on first use.
 * In-memory overrides added by setValue win once any has been set, and the typed getters parse the
 * string result.
 */
package com.melnolix.server.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 
 * @描述:配置文件读取
 */
public class Settings {
	private static ResourceBundle bundle = null;
	private final static String RESOURCENAME = "deamonConfig";
	private static Map<String, String> overrides = new HashMap<String, String>();
	private static Boolean testing = false;

	public static void setValue(String key, String value){
		overrides.put(key, value);
		testing = true;
	}
	
	public static String getValue(String key){
		String val = null;
		// Overrides are consulted only after setValue has run once; a key without an override
		// falls through to the bundle.
		if(testing){
			val = overrides.get(key);
			if(val!=null){
				return val;
			}
		}
		if(bundle==null){
			bundle = ResourceBundle.getBundle(RESOURCENAME);
		}
		return bundle.getString(key);
	}

	public static Integer getIntValue(String key){
		String result = getValue(key);
		// parseInt throws NumberFormatException on non-numeric text.
		return Integer.parseInt(result);
	}
	
	public static Integer getDayOfSecondValue(String key){
		String d = getValue(key);
		return DateUtil.getSeconds(d);
	}
	
	public static Float getFloatValue(String key){
		String result = getValue(key);
		return Float.parseFloat(result);
	}
	
}
