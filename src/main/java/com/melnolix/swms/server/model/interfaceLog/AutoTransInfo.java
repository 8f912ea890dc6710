/*
 * One AutoTrans result for a vin: when it ran, whether it succeeded, and a description. Only the
 * vin can be read back; the rest are set only.
 */
package com.melnolix.swms.server.model.interfaceLog;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class AutoTransInfo extends Entity {

	private static final long serialVersionUID = 1L;
	private String vin;
	private Date transTime;
	private boolean success;
	private String desc;

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public void setTransTime(Date transTime) {
		this.transTime = transTime;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
