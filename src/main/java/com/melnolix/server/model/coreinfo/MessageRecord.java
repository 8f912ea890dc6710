/*
 * A stored message carrying a type string, the id of the record it relates to, and a free remark.
 * Equality and hash code use only type and messageId, so two records with the same pair are equal
 * even when their remarks differ.
 */
package com.melnolix.server.model.coreinfo;

import com.melnolix.thorn.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MessageRecord extends Entity {

	private static final long serialVersionUID = -4672199451900904622L;
	protected String type;
	protected Long messageId;
	protected String remark;
	

	public Long getMessageId() {
		return messageId;
	}
	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean equals(Object obj) {
		// instanceof is also false for null, so equals(null) returns false here.
		if (!(obj instanceof MessageRecord)) {
			return false;
		}

		MessageRecord castOther = (MessageRecord) obj;

		return new EqualsBuilder().append(this.type, castOther.type).append(this.messageId, castOther.messageId).isEquals();
	}
	public int hashCode() {
		return new HashCodeBuilder().append(this.type).append(this.messageId).toHashCode();
	}
	public MessageRecord(){}
	/**
	 * The one-argument constructor leaves messageId null; pushMessage fills it from the entity's
	 * id when an entity is passed.
	 */
	public MessageRecord(String msgType, Long msgRelatedId){
		this.type = msgType;
		this.messageId = msgRelatedId;
	}
	public MessageRecord(String msgType) {
		this.type = msgType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
