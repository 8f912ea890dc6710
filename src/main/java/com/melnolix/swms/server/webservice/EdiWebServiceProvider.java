package com.melnolix.swms.server.webservice;

import com.melnolix.server.edi.EdiServerFactory;

import org.apache.axis.MessageContext;
import org.apache.axis.providers.java.RPCProvider;

/**
 * Axis provider of EdiWebService: calls the Spring-built bean "ediWebService" instead of
 * creating an unjoined instance of the service class.
 */
public class EdiWebServiceProvider extends RPCProvider {

	private static final long serialVersionUID = 1L;

	protected Object makeNewServiceObject(MessageContext msgContext, String clsName) {
		return EdiServerFactory.getAc().getBean("ediWebService");
	}
}
