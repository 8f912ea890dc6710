package com.melnolix.swms.server.webservice;

/**
 * Each operation takes one XML payload as a string and returns the reply XML as a string.
 */
public interface EdiWebService {
	/**
	 * 下达车辆下线信息
	 * @param xml
	 */
	public String sendVehicleOffline(String xml);
	/**
	 * 同步车型合格证信息
	 * @param xml
	 */
	public String syncVhCertificate(String xml);
	/**
	 * 同步车型颜色信息
	 * @param xml
	 */
	public String syncVhColor(String xml);
	/**
	 * 同步车型型号信息
	 * @param xml
	 */
	public String syncVhModel(String xml);
	/**
	 * 下达出货指令
	 * @param xml
	 */
	public String sendOrder(String xml);
	/**
	 * 同步经销商信息
	 * @param xml
	 */
	public String syncRetailer(String xml);
	/**
	 * 回传车辆下线信息
	 * @param xml
	 */
	public String returnVehicleOffline(String xml);
	/**
	 * 回传发运信息
	 * @param xml
	 */
	public String returnDispatch(String xml);
	/**
	 * 返回运输信息
	 * @param xml
	 */
	public String returnAutoTransInfo(String xml);
}
