/*
 * Declares transactional sending operations, with the two send calls marked explicitly read-write.
 */
package com.melnolix.swms.server.service.send;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface EdiSendManager {
	
	public void sendMessageToEAI();
	
	@Transactional(readOnly = false)
	public void sendInfoByInterfaceLog(Long interlogId);
	
	@Transactional(readOnly = false)
	public void sendSAPAutoTrans();
}
