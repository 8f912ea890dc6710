package com.melnolix.swms.server.service.webservice;

import org.springframework.transaction.annotation.Transactional;

/**
 * 响应下线车辆数据查询
 * 
 *
 */
@Transactional(readOnly=true)
public interface ResponseVehicleOfflineManager{
	/**
	 * <root>
		  <Source>1</Source> //请求方编码,1=海关
		  <OperTime>2015-11-04 12:00:00</OperTime>//操作时间
		  <MaxCount>50</MaxCount>//最大条数
		</root>
	 * @param xml
	 * @return
	 */
	@Transactional
	public String dealWithResponseVehicleOfflineByXml(String xml);
}
