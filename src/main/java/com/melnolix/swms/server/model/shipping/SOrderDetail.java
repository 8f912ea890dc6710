/*
 * One sales order line: its order, item, package unit, lot data, vsn, quantities and damage VIN.
 * Plain accessors, with no checks.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.Item;
import com.melnolix.swms.server.model.base.NewLotInfo;
import com.melnolix.swms.server.model.base.PackageUnit;
import com.melnolix.thorn.server.model.Entity;

public class SOrderDetail extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Back link to the order; SOrder.setDetails does not fill it, so it must be set on each line.
	 */
	private SOrder order;
	private Item item;
	private PackageUnit packageUnit;
	private NewLotInfo newLotInfo;
	private String vsn;
	private double orderQuantity;
	/**
	 * Set independently of orderQuantity; nothing here converts between the two through the
	 * package unit, so callers keep them in step.
	 */
	private double orderQtyOfMasterUnit;
	private String damageVIN;

	public SOrder getOrder() {
		return order;
	}

	public void setOrder(SOrder order) {
		this.order = order;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public void setNewLotInfo(NewLotInfo newLotInfo) {
		this.newLotInfo = newLotInfo;
	}

	public String getVsn() {
		return vsn;
	}

	public void setVsn(String vsn) {
		this.vsn = vsn;
	}

	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public void setOrderQtyOfMasterUnit(double orderQtyOfMasterUnit) {
		this.orderQtyOfMasterUnit = orderQtyOfMasterUnit;
	}

	public void setDamageVIN(String damageVIN) {
		this.damageVIN = damageVIN;
	}
}
