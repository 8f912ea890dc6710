/*
 * Declares certificate header sync: an XML entry point, success and error counters, and a
 * per-record update. Methods without their own @Transactional take the interface-level
 * READ_COMMITTED setting.
 */
package com.melnolix.swms.server.service.webservice;

import com.melnolix.swms.server.service.webservice.pojo.DefaultSyncVhCertificateManager;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 车辆合格证抬头同步
 *
 */
@Transactional(isolation = Isolation.READ_COMMITTED)
public interface SyncVhCertificateManager{
	/**
	 * Has no annotation of its own, so the interface-level transaction applies.
	 */
	public String dealWithSyncVhCertificateByXml(String xml);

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
	 * 处理合格证抬头信息
	 * @param vhCertificateInfo
	 */
	@Transactional(readOnly = false)
	public void updateVhCertificateInfo(DefaultSyncVhCertificateManager.VhCertificateInfo vhCertificateInfo);
}
