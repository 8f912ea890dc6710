/*
 * Log row for one message exchange between two systems. It holds the type, source and target
 * system names, request and response texts with their times, a deal time, status, function name,
 * counters for resends, successes and failures, an error log and the message id.
 */
package com.melnolix.swms.server.model.interfaceLog;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class InterfaceLog extends Entity {

	private static final long serialVersionUID = 1L;
	private String type;
	private String fromSYS;
	private String toSYS;
	private String request;
	/**
	 * requestContent can be read back; responseContent can only be set.
	 */
	private String requestContent;
	private Date requestTime;
	private String responseContent;
	private Date responseTime;
	private Date dealTime;
	private String status;
	private String function;
	/**
	 * Primitive int counters, so a fresh row starts each at 0 and never holds null. Callers update
	 * one by reading, adding and setting it back, for example 2 to 3.
	 */
	private int reSenderCount;
	private int successNum;
	private int failNum;
	private String errorLog;
	/**
	 * Nullable Long with the same name and type as TaskEdi.messageId.
	 */
	private Long messageId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFromSYS(String fromSYS) {
		this.fromSYS = fromSYS;
	}

	public void setToSYS(String toSYS) {
		this.toSYS = toSYS;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public int getReSenderCount() {
		return reSenderCount;
	}

	public void setReSenderCount(int reSenderCount) {
		this.reSenderCount = reSenderCount;
	}

	public int getSuccessNum() {
		return successNum;
	}

	public void setSuccessNum(int successNum) {
		this.successNum = successNum;
	}

	public int getFailNum() {
		return failNum;
	}

	public void setFailNum(int failNum) {
		this.failNum = failNum;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}
}
