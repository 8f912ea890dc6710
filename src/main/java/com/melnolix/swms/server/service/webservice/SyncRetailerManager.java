/*
 * Declares retailer sync: an XML entry point, success and error counters, and a per-record update.
 * Methods without their own @Transactional take the interface-level READ_COMMITTED setting.
 */
package com.melnolix.swms.server.service.webservice;

import com.melnolix.swms.server.service.webservice.pojo.DefaultSyncRetailerManager;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 增加经销商，以便于发货
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface SyncRetailerManager{
	/**
	 * Has no annotation of its own, so the interface-level transaction applies.
	 */
	public String dealWithSyncRetailerByXml(String xml);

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
	/**
	 * 处理经销商信息
	 * @param retailerInfo
	 */
	@Transactional(readOnly = false)
	public void updateRetailerInfo(DefaultSyncRetailerManager.RetailerInfo retailerInfo);
}
