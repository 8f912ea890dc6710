package com.melnolix.server.service.task;

import com.melnolix.server.model.coreinfo.TaskEdi;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Statuses used by the implementation are READY, FAIL, FINISH and IGNORE. The finders filter by
 * type and one status.
 */
@Transactional(readOnly = false)
public interface TaskManager {

	/**
	 * 创建任务
	 * @param task
	 */
	@Transactional
	public void createTask(TaskEdi task);
	
	/**
	 * 保存信息
	 * @param task
	 */
	@Transactional
	public void storeTask(TaskEdi task);
	
	/**
	 * 删除任务
	 * @param taskId
	 */
	@Transactional
	public void deleteTask(Long taskId);
	
	/**
	 * 忽略任务
	 * @param taskId
	 */
	@Transactional
	public void ignoreTask(Long taskId);

	/**
	 * 完成任务
	 * @param task
	 */
	@Transactional
	public void finishTask(TaskEdi task);
	
	/**
	 * 根据任务类型查询(可能会有几条)
	 * @param type
	 */
	public List<TaskEdi> findTasksByType(String type);
	
	/**
	 * Loads a task by id whatever its status.
	 */
	public TaskEdi loadTask(Long  id);
	/**
	 *未处理
	 *@param type
	 */
	public List<TaskEdi> findUnProcessTasks(String type);
	/**
	 * 处理失败
	 * @param type
	 */
	public List<TaskEdi> findFailTasks(String type);
	/**
	 * 忽略
	 * @param type
	 */
	public List<TaskEdi> findIgnoreTasks(String type);
	/**
	 * 完成
	 * @param type
	 */
	public List<TaskEdi> findFinishTasks(String type);
	
	/**
	 * 通用
	 * @param type
	 * @param status
	 * @return
	 */
	public List<TaskEdi> findTasksByTypeAndStatus(String type,String status);
}
