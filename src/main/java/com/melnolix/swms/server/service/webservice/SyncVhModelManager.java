/*
 * Declares vehicle model dictionary sync: an XML entry point plus success and error counters,
 * under an interface-level READ_COMMITTED transaction.
 */
package com.melnolix.swms.server.service.webservice;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 二期专用 经销商发货物料与车型识别字典
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface SyncVhModelManager{
	/**
	 * The method-level annotation takes the place of the interface one here.
	 */
	@Transactional(readOnly = false)
	public String dealWithSyncVhModelByXml(String xml);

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
