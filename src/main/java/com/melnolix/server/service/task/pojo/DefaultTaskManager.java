/*
 * Manages TaskEdi rows through the inherited commonDao, using the status strings READY, IGNORE and
 * FINISH, and FAIL in queries. createTask stamps a creation time and stores the task as READY only
 * when no READY row matches all its fields. The find methods delegate to one type-and-status query
 * and return an empty list for a null or empty type or status.
 */
package com.melnolix.server.service.task.pojo;

import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.server.service.task.TaskManager;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultTaskManager extends DefaultBaseManager implements TaskManager {

	public void createTask(TaskEdi task) {
		// A preset createTime is kept; otherwise the current time is used, and either way that
		// time is part of the match below.
		if(task.getCreateTime()==null){
			task.setCreateTime(new Date());
		}
		List<TaskEdi> tasks = commonDao
				.findByNamedQuery("queryTasksByCondition1",new String[]{"type","messageId","messageType","createTime","remark","status"} ,new Object[]{task.getType(),task.getMessageId(),task.getMessageType(),task.getCreateTime(),task.getRemark(),"READY"});
		// Only an empty result stores the task; a match returns without saving or error, leaving
		// the passed task's status unchanged.
		if(tasks.isEmpty()){
			task.setStatus("READY");
			commonDao.store(task);
		}
	}
	
	public void deleteTask(Long  taskId) {
		TaskEdi task= (TaskEdi)commonDao.load(TaskEdi.class, taskId);
		commonDao.delete(task);
	}

	public void ignoreTask(Long  taskId) {
		TaskEdi task= (TaskEdi)commonDao.load(TaskEdi.class, taskId);
		// An id that loads nothing is skipped without error.
		if(task!=null){
			task.setStatus("IGNORE");
			commonDao.store(task);
		}
	}

	public void finishTask(TaskEdi task) {
		// Sets endTime and status on the passed object itself, then stores that object as given.
		task.setEndTime(new Date());
		task.setStatus("FINISH");
		commonDao.store(task);
	}

	public List<TaskEdi> findTasksByType(String type) {
		if (type == null || "".equals(type)) {
			return new ArrayList<TaskEdi>();
		}
		return commonDao.findByNamedQuery("FindAllTasksByType", new String[]{"type"}, new Object[]{type});
	}

	public void storeTask(TaskEdi task) {
		store(task);
	}

	public TaskEdi loadTask(Long  id){
		return  (TaskEdi)commonDao.load(TaskEdi.class, id);
	}
	
	

	public List<TaskEdi> findTasksByTypeAndStatus(String type,
			String status) {
		if (type == null || "".equals(type)) {
			return new ArrayList<TaskEdi>();
		}
		if (status == null || "".equals(status)) {
			return new ArrayList<TaskEdi>();
		}
		return commonDao.findByNamedQuery("FindTasksByTypeAndStatus", new String[]{"type","status"}, new Object[]{type,status});
		
	}
	
	public List<TaskEdi> findUnProcessTasks(String type) {
		// READY is the status createTask assigns, so this lists tasks not yet moved to another
		// status.
		return this.findTasksByTypeAndStatus(type, "READY");
	}

	public List<TaskEdi> findFailTasks(String type) {
		return this.findTasksByTypeAndStatus(type, "FAIL");
	}

	public List<TaskEdi> findFinishTasks(String type) {
		return this.findTasksByTypeAndStatus(type, "FINISH");
	}

	public List<TaskEdi> findIgnoreTasks(String type) {
		return this.findTasksByTypeAndStatus(type, "IGNORE");
	}

	
}
