/*
 * Declares one operation taking a module, reference, time and count that runs in a writable Spring
 * transaction and returns a string-keyed map.
 */
package com.melnolix.swms.server.service.bussinessLog;

import java.util.Date;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface BussinessLogManager {
	/**
	 * 继续超时时间
	 */
	@Transactional(readOnly = false)
	Map<String, Object> beContinue(String module, String reference, Date operTime, int count);
	
}
