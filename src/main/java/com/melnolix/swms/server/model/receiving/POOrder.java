/*
 * Order entity referenced by ASN: code, vsn, planned and received quantities, start and end dates,
 * status and creation time. Only code can be read back.
 */
package com.melnolix.swms.server.model.receiving;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class POOrder extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String vsn;
	/**
	 * Primitive ints defaulting to 0; no check keeps received at or below planned.
	 */
	private int planQuantity;
	private int receivedQuantity;
	private Date startDate;
	private Date endDate;
	private String status;
	private Date createdTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setVsn(String vsn) {
		this.vsn = vsn;
	}

	public void setPlanQuantity(int planQuantity) {
		this.planQuantity = planQuantity;
	}

	public void setReceivedQuantity(int receivedQuantity) {
		this.receivedQuantity = receivedQuantity;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
}
