/*
 * Model entity keyed by carTypeCode, with a car type description, vsnDescription, a VhCategory,
 * disabled and system flags, and operator data. Item holds its own VhCategory reference too. An
 * item's category and its model's category are therefore two separate links that nothing here
 * keeps equal.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.model.security.User;

import java.util.Date;

public class VhModel extends Entity {

	private static final long serialVersionUID = 1L;
	private String carTypeCode;
	private String carTypeDescription;
	private String vsnDescription;
	private VhCategory vhCategory;
	private boolean disabled;
	/**
	 * Lower-case is_sys, as in VhColor, so the bean property is is_sys.
	 */
	private boolean is_sys;
	private User operator;
	private Date operTime;

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public String getCarTypeDescription() {
		return carTypeDescription;
	}

	public void setCarTypeDescription(String carTypeDescription) {
		this.carTypeDescription = carTypeDescription;
	}

	public String getVsnDescription() {
		return vsnDescription;
	}

	public void setVsnDescription(String vsnDescription) {
		this.vsnDescription = vsnDescription;
	}

	public VhCategory getVhCategory() {
		return vhCategory;
	}

	public void setVhCategory(VhCategory vhCategory) {
		this.vhCategory = vhCategory;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setIs_sys(boolean is_sys) {
		this.is_sys = is_sys;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
