/*
 * Runs batches of pending interface tasks, one task type per method, but only while this instance
 * holds the shared module lock. Each method first asks the log manager whether to continue,
 * passing the reference, time and count kept in fields from the previous call. It stores the
 * returned state through the private beContinue before deciding. If allowed, it loads a limited
 * number of tasks and hands each one to the interface log manager, printing and skipping any task
 * that throws.
 */
package com.melnolix.swms.server.service.interfaceLog.pojo;

import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.swms.server.dao.InterfaceDAOManager;
import com.melnolix.swms.server.service.bussinessLog.BussinessLogManager;
import com.melnolix.swms.server.service.interfaceLog.InterfaceLogManager;
import com.melnolix.swms.server.service.interfaceLog.InterfaceLogSupportManager;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DefaultInterfaceLogSupportManager extends DefaultBaseManager implements InterfaceLogSupportManager{
	/**
	 * Lock state carried between calls. Every method shares these three fields, so checks made by
	 * one method count toward the takeover of the next, whichever method runs.
	 */
	private int count;
	private Date operTime;
	private String reference;
	/**
	 * Row limit for the task queries; the two-type query fetches twice this, 40 rows.
	 */
	private static int readCount=20;
	/**
	 * Every method contends for the same lock row under this single module value.
	 */
	private static String module="DEALTASK";
	private final InterfaceLogManager interfaceLogManager;
	private final InterfaceDAOManager interfaceDAOManager;
	private final BussinessLogManager bussinessLogManager;
	
	public DefaultInterfaceLogSupportManager(
			InterfaceLogManager interfaceLogManager,
			InterfaceDAOManager interfaceDAOManager,BussinessLogManager bussinessLogManager) {
		super();
		this.interfaceLogManager = interfaceLogManager;
		this.interfaceDAOManager = interfaceDAOManager;
		this.bussinessLogManager = bussinessLogManager;
	}

	@Override
	public void recieveVechile() {
		// The first call passes a null reference, which makes the log manager issue and store a
		// new one; this call itself still returns without processing.
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("SCIN","READY","FAIL");
		for (TaskEdi task : taskEdiList) {
			try {
				this.interfaceLogManager.recieveVechile(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
	@Override
	public void changeStatusInventory() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("STCH","READY","FAIL");
		for (TaskEdi task : taskEdiList) {
			try {
				this.interfaceLogManager.changeStatusInventory(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void activePickTicket() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("RTCF", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.activePickTicket(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void cancelSOrder() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("RCAN", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.cancelSOrder(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void inActivePickTicket() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("ACAN", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.inActivePickTicket(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void shipMasterBOL() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		// Two task types share one query here, with a limit of 2 * 20 = 40 instead of 20.
		List<TaskEdi> taskEdiList = findTasksByTypesAndStatus("SCOT","SMVT", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.shipMasterBOL(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void sendOrderToAnji() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("SNDA", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.sendAnjiOrder(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendOrderToAnjiSCAN() {
		Map<String, Object> map = bussinessLogManager.beContinue(module, reference, operTime, count);
		if(!beContinue(map)) return;
		List<TaskEdi> taskEdiList = queryTasksByTypeAndStatus("SCAN", "READY","FAIL");
		for (TaskEdi task: taskEdiList) {
			try {
				this.interfaceLogManager.sendAnjiOrderSCAN(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Does nothing and skips the lock check, so it never changes the carried lock state.
	 */
	@Override
	public void reSendMessage() {
	}
	/**
	 * Single-status variant that uses a different named query with the same limit.
	 */
	protected List<TaskEdi> findTasksByTypeAndStatus(String taskType, String taskStatus) {
		return interfaceDAOManager.findByNamedQueryAndCount("FindTasksByTypeAndStatus", new String[]{"type","status"}, new Object[]{taskType,taskStatus},readCount);
	}
	/**
	 * Binds two status values to one named query. It is used by every task method except
	 * shipMasterBOL, always with READY and FAIL.
	 */
	protected List<TaskEdi> queryTasksByTypeAndStatus(String taskType, String taskStatus1,String taskStatus2) {
		return interfaceDAOManager.findByNamedQueryAndCount("queryTasksByTypeAndStatus", new String[]{"type","status1","status2"}, new Object[]{taskType,taskStatus1,taskStatus2},readCount);
	}
	protected List<TaskEdi> findTasksByTypesAndStatus(String taskType1,String taskType2, String taskStatus1,String taskStatus2) {
		return interfaceDAOManager.findByNamedQueryAndCount("queryTasksByTypesAndStatus", new String[]{"type1","type2","status1","status2"}, new Object[]{taskType1,taskType2,taskStatus1,taskStatus2},2*readCount);
	}
	
	// Keeps the lock state returned by the log manager and reports whether this instance may process tasks.
	private boolean beContinue(Map<String, Object> map) {
		// Requires all four keys with non-null values, because each one is read through toString
		// or a cast; the count string is parsed back to an int.
		this.reference=map.get("reference").toString();
		this.operTime=(Date)map.get("operTime");
		this.count = Integer.valueOf(map.get("count").toString());
		return Boolean.valueOf(map.get("beContinue").toString());
	}

}
