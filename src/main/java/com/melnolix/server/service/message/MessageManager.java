/*
 * Declares the transactional service for message records: storing them, deleting them, querying
 * them by type or related id, and pushing a message. In the default implementation, pushing also
 * creates one task per configured task type.
 */
package com.melnolix.server.service.message;

import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.thorn.server.model.Entity;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false)
public interface MessageManager {

	/**
	 * 创建消息记录
	 * @param mRecord
	 */
	@Transactional
	public void createMessage(MessageRecord mRecord);

	/**
	 * 删除消息记录
	 * @param id
	 */
	@Transactional
	public void deleteMessage(Long id);
	
	/**
	 * Deletes each id in turn within one transaction.
	 */
	@Transactional
	public void deleteAllMessages(List<Long> msgIds);

	/**
	 * 根据消息类型查询消息记录
	 * @param type
	 */
	public List<MessageRecord> findMessageByType(String type);
	
	public List<MessageRecord> findMessageByMessageId(Long messageId);
	
	public Long getRecordCountByTypeAndMessageId(String messageType,Long messageId);
	
	@Transactional
	public void pushMessage(MessageRecord messageRecord);
	
	/**
	 * If an entity is given, it is stored first and its id becomes the record's messageId.
	 */
	@Transactional
	public void pushMessage(MessageRecord messageRecord, Entity entity);
}
