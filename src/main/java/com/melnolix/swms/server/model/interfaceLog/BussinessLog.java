/*
 * Business log row with a module name, a reference string and an operation time. module can only
 * be set, while reference and operTime have both accessors.
 */
package com.melnolix.swms.server.model.interfaceLog;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class BussinessLog extends Entity {

	private static final long serialVersionUID = 1L;
	private String module;
	private String reference;
	private Date operTime;

	public void setModule(String module) {
		this.module = module;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Date getOperTime() {
		return operTime;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
