/*
 * Declares vehicle colour code sync: an XML entry point plus success and error counters, under an
 * interface-level READ_COMMITTED transaction.
 */
package com.melnolix.swms.server.service.webservice;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 二期专用 车辆颜色对应码管理
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface SyncVhColorManager{
		
	/**
	 * The method-level annotation takes the place of the interface one here.
	 */
	@Transactional(readOnly = false)
	public String dealWithSyncVhColorByXml(String xml);

	/*
	 * 获得成功条数
	 * @return 成功条数
	 */
	public int getSuccessCount();

	/*
	 * 获得失败条数
	 * @return 失败条数
	 */
	public int getErrorCount();
}
