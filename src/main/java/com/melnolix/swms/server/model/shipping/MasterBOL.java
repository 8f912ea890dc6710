/*
 * Master bill at the top of the shipping chain: code, pick ticket code, license, leave time,
 * province, city, ship-to Address, carrier and balancer Organizations, shipment method and its
 * BOLs. Province and city are stored as strings here beside shipToAddress, which has its own city
 * and province. Nothing here keeps the two in step.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.Address;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;
import java.util.Set;

public class MasterBOL extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String pickTicketCode;
	private String license;
	private Date leaveTime;
	private String province;
	private String city;
	private Address shipToAddress;
	private Organization carrier;
	private Organization balancer;
	private String shipmentMethod;
	private Set<BOL> bols;

	public String getCode() {
		return code;
	}

	public String getPickTicketCode() {
		return pickTicketCode;
	}

	public String getLicense() {
		return license;
	}

	public Date getLeaveTime() {
		return leaveTime;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public Address getShipToAddress() {
		return shipToAddress;
	}

	public Organization getCarrier() {
		return carrier;
	}

	public Organization getBalancer() {
		return balancer;
	}

	public String getShipmentMethod() {
		return shipmentMethod;
	}

	/**
	 * Under JavaBeans naming, getBOLs exposes property BOLs, not bols.
	 */
	public Set<BOL> getBOLs() {
		return bols;
	}
}
