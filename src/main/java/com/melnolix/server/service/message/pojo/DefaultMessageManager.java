/*
 * Stores message records through the inherited commonDao and turns each pushed message into task
 * rows. pushMessage may store a related entity and copy its id into the record. It then stores the
 * record and looks up the tasks configured for the record's type in
 * MessageXMLReader.message_tasks. For each distinct task, it creates one TaskEdi through the
 * injected TaskManager, which must be set before any push.
 */
package com.melnolix.server.service.message.pojo;

import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.server.service.exception.NotFindTaskInMessageTypeException;
import com.melnolix.server.service.message.MessageManager;
import com.melnolix.server.service.task.TaskManager;
import com.melnolix.thorn.server.config.ediserver.MessageXMLReader;
import com.melnolix.thorn.server.config.ediserver.Task;
import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultMessageManager extends DefaultBaseManager implements MessageManager {

	private TaskManager taskManager;
	
	public TaskManager getTaskManager() {
		return taskManager;
	}

	public void setTaskManager(TaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void deleteMessage(Long id){
		commonDao.delete(commonDao.load(MessageRecord.class, id));
	}

	public void createMessage(MessageRecord messageRecord) {
		commonDao.store(messageRecord);
	}

	public void deleteAllMessages(List<Long> msgIds) {
		// Ids are deleted one at a time in list order; an empty list deletes nothing.
		for(Long id : msgIds){
			this.deleteMessage(id);
		}
	}

	@SuppressWarnings("unchecked")
	public List<MessageRecord> findMessageByMessageId(Long messageId) {
		return commonDao.findByNamedQuery("FindMessagesByMessageId", new String[]{"messageId"}, new Object[]{messageId});
	}

	@SuppressWarnings("unchecked")
	public List<MessageRecord> findMessageByType(String type) {
		return commonDao.findByNamedQuery("FindMessagesByType", new String[]{"type"}, new Object[]{type});
	}
	

	public void pushMessage(MessageRecord messageRecord) {
		// A null entity skips entity storage, so messageId stays whatever the caller set.
		pushMessage(messageRecord , null);
	}
	
	@SuppressWarnings("unchecked")
	public void pushMessage(MessageRecord messageRecord, Entity entity) {
		if(entity != null){
			// 存储实体对象
			commonDao.store(entity);	
			// 设置MessageId
			messageRecord.setMessageId(entity.getId()); 
		}
				
		// 创建一条消息
		this.createMessage(messageRecord);		
		String messageType = messageRecord.getType();
		
		
		// 映射成TaskEdi 存库
		if (MessageXMLReader.message_tasks.get(messageType) == null) {
			// A type with no entry stops the push here, before any task is created.
			throw new NotFindTaskInMessageTypeException(messageType + " has not any task!");
		}

		
		
		// Copying into a HashSet collapses tasks that Task's equals and hashCode treat as the
		// same, so each group yields one TaskEdi. The loop order follows the set, not the
		// configured list.
		Set<Task> tasks = new HashSet<Task>();
		tasks.addAll((Collection<? extends Task>) MessageXMLReader.message_tasks.get(messageType));
		System.out.println(System.currentTimeMillis() + "***********" + this + "_type:"+messageType+"_messageId:"+messageRecord.getMessageId()+"_count:" + tasks.size() + "******");
		
		
		// Each TaskEdi takes messageId, message type and remark from the record and its own type
		// from the configured task; createTask then sets the status and may skip storing it.
		for (Task task : tasks) {
			TaskEdi newTask = new TaskEdi();
			newTask.setMessageId(messageRecord.getMessageId());
			newTask.setMessageType(messageRecord.getType());
			newTask.setType(task.getType());
			newTask.setRemark(messageRecord.getRemark());
			taskManager.createTask(newTask);
		}
		

	}

	public Long getRecordCountByTypeAndMessageId(String messageType,
			Long messageId) {
		// Returns the named query's single result cast to Long, matched on both type and
		// messageId.
		return (Long)commonDao.findByNamedQueryUniqueResult("getRecordCountByTypeAndMessageId",
				new String[] { "type", "messageId"}, new Object[] { messageType, messageId });
	}
	
	

}
