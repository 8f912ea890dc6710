package com.melnolix.swms.server.service.webservice;

import com.melnolix.swms.server.model.interfaceLog.AutoTransInfo;

/**
 * 物流信息管理对外接口的支持
 *
 */
public interface WebserviceSupportManager {
	
	/**
	 * 推送下线数据
	 * <p>方法名：sendOffLineVechle</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String sendOffLineVechle(String xml);
	/**
	 * 二期专用 车辆颜色对照码
	 * <p>方法名：syncVhColor</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String syncVhColor(String xml);
	/**
	 * 二期专用 经销商发货物料与车型识别字典
	 * <p>方法名：syncVhModel</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String syncVhModel(String xml);
	/**
	 * 二期专用 4s车辆合格证抬头
	 * <p>方法名：syncVhCertificate</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String syncVhCertificate(String xml);
	/**
	 * 二期专用 经销商基本信息
	 * <p>方法名：syncRetailer</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String syncRetailer(String xml);
	/**
	 * 二期专用 经销商发货单
	 * <p>方法名：sendOrder</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String sendOrder(String xml);
	/**
	 * 二期专用 响应下线车辆数据接口
	 * <p>方法名：returnVehicleOffline</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String returnVehicleOffline(String xml);
	
	
	/**
	 * 交收数据
	 * <p>方法名：returnDispatch</p>
	 * <p>参数：@param xml
	 * <p>参数：@return</p>
	 * <p>返回类型：String</p>
	 */
	public String returnDispatch(String xml);
	
	
	/**
	 * 已存入接口日志表的错误数据得处理：解析VIN号进行入库操作或入库通知操作
	 * <p>方法名：autoDealErrorLog</p>
	 * <p>参数：</p>
	 * <p>返回类型：void</p>
	 */
	public void autoDealErrorLog();
	/**
	 * 单条数据重传
	 * <p>方法名：autoDealErrorLog</p>
	 * <p>参数：</p>
	 * <p>返回类型：void</p>
	 */
	public void autoDealErrorLog(Long id);
	/**
	 * Takes the request as an XML string and returns the reply as a string, like the other entry
	 * points of this interface.
	 */
	public String returnAutoTransInfo(String xml);
	/**
	 * Unlike the other methods here, this takes an already built AutoTransInfo object instead of
	 * XML.
	 */
	public void createAutoTransInfo(AutoTransInfo autoTransInfo);
}
