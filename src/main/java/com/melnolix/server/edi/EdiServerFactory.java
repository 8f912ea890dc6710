/*
 * Holds the Spring application context in a static field so static callers can fetch the
 * messageManager and taskManager beans by name, or push a message record through the message
 * manager. Spring must call setApplicationContext on an instance of this bean before any static
 * method runs, because each one reads the context that call stores.
 */
package com.melnolix.server.edi;

import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.server.service.message.MessageManager;
import com.melnolix.server.service.task.TaskManager;
import com.melnolix.thorn.server.model.Entity;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EdiServerFactory implements ApplicationContextAware {
	
	/**
	 * Static so the one context handed to an instance serves every static method; a later
	 * setApplicationContext call replaces it for all callers.
	 */
	private static ApplicationContext ac;
		
	public EdiServerFactory() {
	}
	
	public static ApplicationContext getAc() {
		return ac;
	}
	
	public static void pushMessage(MessageRecord messageRecord){
		MessageManager messageManager = (MessageManager) ac.getBean("messageManager");
		messageManager.pushMessage(messageRecord);
	}

	public static void pushMessage(MessageRecord messageRecord, Entity entity) {
		MessageManager messageManager = (MessageManager) ac.getBean("messageManager");
		messageManager.pushMessage(messageRecord, entity);
	}
	
	public static MessageManager getMessageManager() {
		return (MessageManager) ac.getBean("messageManager");
	}
	
	public static TaskManager getTaskManager() {
		return  (TaskManager) ac.getBean("taskManager");
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		ac = applicationContext;
	}
}
