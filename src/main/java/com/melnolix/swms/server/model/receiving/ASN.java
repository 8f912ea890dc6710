/*
 * Receiving header with code, company, bill type, warehouse, dock Location, source POOrder,
 * vehicle string, order date, status, update time, expected quantity and its detail lines. Each
 * ASNDetail points back through setAsn, while the header holds the lines in asnDetails. Neither
 * setter links the other side, so code adding a line must set both.
 */
package com.melnolix.swms.server.model.receiving;

import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.model.base.Location;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;
import java.util.Set;

public class ASN extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private Organization company;
	private BillType billType;
	private Warehouse warehouse;
	private Location dock;
	/**
	 * order and vehicle have getters only here.
	 */
	private POOrder order;
	private String vehicle;
	private Date orderDate;
	private String status;
	private Date updateTime;
	/**
	 * Set on its own; nothing here derives it from asnDetails.
	 */
	private double expectedQuantity;
	private Set<ASNDetail> asnDetails;

	public void setCode(String code) {
		this.code = code;
	}

	public void setCompany(Organization company) {
		this.company = company;
	}

	public BillType getBillType() {
		return billType;
	}

	public void setBillType(BillType billType) {
		this.billType = billType;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public void setDock(Location dock) {
		this.dock = dock;
	}

	public POOrder getOrder() {
		return order;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public Set<ASNDetail> getAsnDetails() {
		return asnDetails;
	}

	public void setAsnDetails(Set<ASNDetail> asnDetails) {
		this.asnDetails = asnDetails;
	}
}
