/*
 * Declares transactional operations that each process one incoming interface task, plus two calls
 * that record an interface message and its response.
 */
package com.melnolix.swms.server.service.interfaceLog;

import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.swms.server.model.shipping.SOrder;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every method overrides this default. The task handlers are marked read-only, and only the two
 * log-writing methods run read-write.
 */
@Transactional
public interface InterfaceLogManager {
	@Transactional(readOnly = true)
    public void recieveVechile(TaskEdi taskEdi) throws Exception;
	@Transactional(readOnly = true)
	public void cancelSOrder(TaskEdi task) throws Exception;
	@Transactional(readOnly = true)
	public void dealWithCancelOrder(SOrder oldOrder);

	@Transactional(readOnly = true)
	public void dealWithCancelOrderForAnji(SOrder oldOrder, String addressDetail);

    @Transactional(readOnly = true)
    public void activePickTicket(TaskEdi task) throws Exception;
    
    @Transactional(readOnly = true)
    public void inActivePickTicket(TaskEdi task) throws Exception;

    @Transactional(readOnly = true)
    public void changeStatusInventory(TaskEdi task) throws Exception;

    @Transactional(readOnly = true)
    public void shipMasterBOL(TaskEdi task) throws Exception;

    @Transactional(readOnly = true)
    public void sendAnjiOrder(TaskEdi task) throws Exception;
    
    @Transactional(readOnly = true)
    public void sendAnjiOrderSCAN(TaskEdi task) throws Exception;
    
    /**
     * Returns a Long, the same type that responeInterfaceLog takes as interfaceLogId.
     */
    @Transactional(readOnly = false)
    public Long createInterfaceLog(String xml,String fromSYS,String toSYS,String type);

    @Transactional(readOnly = false)
    public void responeInterfaceLog(String responeXml,Long interfaceLogId,int successNum,int failNum);
}
