/*
 * One bean supplying both a server-side and a client-side global parameter value.
 */
package com.melnolix.server.util;

public interface ParamBean {
	Object getServerGlobalParamValue();
	Object getClientGlobalParamValue();
}
