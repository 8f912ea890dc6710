/*
 * Holds one task record tied to a message: its type, the message's id and type, when it was
 * created and ended, a status string and a free remark. Every field is a plain value with no
 * checks, so null is accepted everywhere.
 */
package com.melnolix.server.model.coreinfo;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class TaskEdi extends Entity {

	private static final long serialVersionUID = 1L;
	private String type;
	private Long messageId;
	private String messageType;
	private Date createTime;
	private Date endTime;
	private String status;
	private String remark;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * The Date setters keep the caller's own Date object, not a copy.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
