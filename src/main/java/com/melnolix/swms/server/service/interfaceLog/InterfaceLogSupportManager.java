/*
 * Declares parameterless entry points, each processing one kind of pending interface task.
 */
package com.melnolix.swms.server.service.interfaceLog;

import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only by default, but each method's own annotation makes that method read-write.
 */
@Transactional(readOnly = true)
public interface InterfaceLogSupportManager {
	@Transactional
	public void recieveVechile();
    @Transactional
	public void cancelSOrder();

	
    @Transactional
    public void activePickTicket();
    
    @Transactional
    public void inActivePickTicket();

    @Transactional
    public void changeStatusInventory();
    
    @Transactional
    public void shipMasterBOL();
    
    @Transactional
    public void reSendMessage();
    
    @Transactional
    public void sendOrderToAnji();
    
    @Transactional
    public void sendOrderToAnjiSCAN();
}
