package com.melnolix.swms.server.service.webservice;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 经销商发货单
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface SendOrderManager{
	
	/**
	 * 生成发车单
	 * @param xml
	 * @return
	 */
	@Transactional(readOnly = false)
	public String dealWithSendOrderByXml(String xml);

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
}
