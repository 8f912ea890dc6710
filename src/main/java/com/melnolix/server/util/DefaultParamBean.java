package com.melnolix.server.util;

/**
 * A global parameter whose value, the same for server and client, is set in the Spring context.
 */
public class DefaultParamBean implements ParamBean {

	private final Object value;

	public DefaultParamBean(Object value) {
		this.value = value;
	}

	public Object getServerGlobalParamValue() {
		return value;
	}

	public Object getClientGlobalParamValue() {
		return value;
	}
}
