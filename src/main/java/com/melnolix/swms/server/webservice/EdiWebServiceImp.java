/*
 * Implements each EdiWebService operation by passing the incoming xml string unchanged to the
 * matching method of the WebserviceSupportManager given to the constructor. It returns that
 * method's reply as the response.
 */
package com.melnolix.swms.server.webservice;

import com.melnolix.swms.server.service.webservice.WebserviceSupportManager;

public class EdiWebServiceImp implements EdiWebService {
	/**
	 * Set once in the constructor and used by every operation; a null manager fails only when an
	 * operation is called.
	 */
	private final WebserviceSupportManager webserviceSupportManager;
	public EdiWebServiceImp(WebserviceSupportManager webserviceSupportManager){
		this.webserviceSupportManager = webserviceSupportManager;
	}
	
	@Override
	public String sendOrder(String xml) {
		
		return webserviceSupportManager.sendOrder(xml);
	}
	
	@Override
	public String sendVehicleOffline(String xml) {
		// Forwards to sendOffLineVechle, whose name differs from this operation's.
		return webserviceSupportManager.sendOffLineVechle(xml);
	}

	@Override
	public String syncRetailer(String xml) {
		return webserviceSupportManager.syncRetailer(xml);
	}

	@Override
	public String syncVhCertificate(String xml) {
		return webserviceSupportManager.syncVhCertificate(xml);
	}

	@Override
	public String syncVhColor(String xml) {
		return webserviceSupportManager.syncVhColor(xml);
	}

	@Override
	public String syncVhModel(String xml) {
		return webserviceSupportManager.syncVhModel(xml);
	}

	@Override
	public String returnVehicleOffline(String xml) {
		return webserviceSupportManager.returnVehicleOffline(xml);
	}

	@Override
	public String returnDispatch(String xml) {
		return webserviceSupportManager.returnDispatch(xml);
	}

	@Override
	public String returnAutoTransInfo(String xml) {
		return webserviceSupportManager.returnAutoTransInfo(xml);
	}

}
