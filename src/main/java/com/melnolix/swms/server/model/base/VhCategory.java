/*
 * Coded category entity with a description, disabled and system flags, and an operator User with a
 * time. Item and VhModel each hold one. Only code and description can be read back.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.model.security.User;

import java.util.Date;

public class VhCategory extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String description;
	private boolean disabled;
	private boolean is_Sys;
	private User operator;
	/**
	 * The flags, operator and time are write-only here.
	 */
	private Date operTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setIs_Sys(boolean is_Sys) {
		this.is_Sys = is_Sys;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
