package com.melnolix.swms.server.service.webservice;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 下线数据API
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface VehicleOfflineManager{
	
	/**
	 * 交收数据
	 * <root>
    *    <srcData_OffLine>
	 *         <traceCode>1</traceCode>
	 *         <VSN>15d617a5-06d5-4b14-877f-4bafaf1d9b5</VSN>
	 *         <VIN>100000000000000000</VIN>
	 *         <StartTime>2015-11-04 12:00:00</StartTime>
	 *         <OfflineTime>2015-11-04 12:00:00</OfflineTime>
	 *         <Operator>LG_CODE</Operator>
	 *         <OperTime>2015-11-04 12:00:00</OperTime>
	 *     </srcData_OffLine>
	 * </root>
	 * @param xml
	 * @return
	 */
	@Transactional
	public String dealWithVehicleOfflineByXml(String xml) throws Exception;
	/**
	 * 获得成功条数
	 * @return 成功条数
	 */
	public int getSuccessCount();
	/**
	 * 获得失败条数
	 * @return 失败条数
	 */
	public int getErrorCount();
	@Transactional
	public void updateByOffLineVehicle(List<OffLineVehicle> vehicleList);
	/**
	 * Each map value is a list of OffLineVehicle entries collected under one string key.
	 */
	@Transactional
	public void createASN(Map<String, List<OffLineVehicle>> asnMap) ;
}
