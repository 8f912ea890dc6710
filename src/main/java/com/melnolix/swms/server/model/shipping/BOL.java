/*
 * Shipping bill linking a MasterBOL, an SOrder, a Warehouse, a customer Organization and its
 * BOLDetail lines, all read through getters. MasterBOL holds the reverse set.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.thorn.server.model.Entity;

import java.util.Set;

public class BOL extends Entity {

	private static final long serialVersionUID = 1L;
	private MasterBOL masterBOL;
	private SOrder order;
	private Warehouse warehouse;
	private Organization customer;
	private Set<BOLDetail> bolDetails;

	public MasterBOL getMasterBOL() {
		return masterBOL;
	}

	public SOrder getOrder() {
		return order;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public Organization getCustomer() {
		return customer;
	}

	/**
	 * Under JavaBeans naming, getBOLDetails exposes property BOLDetails, not bolDetails.
	 */
	public Set<BOLDetail> getBOLDetails() {
		return bolDetails;
	}
}
