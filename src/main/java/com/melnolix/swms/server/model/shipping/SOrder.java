/*
 * Sales order header with its parties, ship-to data, dates, quantity, priority, route, status and
 * lines. Every accessor only reads or writes its field, with no checks and no derived values, so
 * keeping the quantity, status and lines consistent is up to the callers. PickTicket reaches an
 * order through a pick line's order line to read its code.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.Address;
import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.model.base.Contact;
import com.melnolix.swms.server.model.base.Location;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;
import java.util.List;

public class SOrder extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * PickTicket.writeOrderCodes reads this code to build a ticket's comma-joined order list, so a
	 * code that contains a comma cannot be told apart there.
	 */
	private String code;
	private Organization company;
	private BillType billType;
	private Warehouse warehouse;
	private Organization customer;
	private Organization carrier;
	private Organization bank;
	private Location dock;
	private String shipToName;
	private Contact shipToContact;
	private Address shipToAddress;
	/**
	 * The date setters store the Date object as given and the getters return that same object, so
	 * changing it afterwards also changes the order.
	 */
	private Date orderDate;
	private Date intendShipDate;
	private Date requireArriveDate;
	private Date updateTime;
	/**
	 * Stored as set; nothing here sums it from the lines, so it can differ from their total.
	 */
	private double orderQuantity;
	private int priority;
	private String route;
	private String status;
	private String orderCompleteStatus;
	/**
	 * One string for the whole order, kept apart from each line's damageVIN; nothing in this class
	 * joins or splits them.
	 */
	private String damageVINs;
	private String orderReason;
	/**
	 * Only settable here.
	 */
	private boolean tripartite;
	/**
	 * Lines of this order, in list order.
	 */
	private List<SOrderDetail> details;

	public String getCode() {
		return code;
	}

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

	public Organization getCustomer() {
		return customer;
	}

	public void setCustomer(Organization customer) {
		this.customer = customer;
	}

	public Organization getCarrier() {
		return carrier;
	}

	public void setBank(Organization bank) {
		this.bank = bank;
	}

	public void setDock(Location dock) {
		this.dock = dock;
	}

	public void setShipToName(String shipToName) {
		this.shipToName = shipToName;
	}

	public void setShipToContact(Contact shipToContact) {
		this.shipToContact = shipToContact;
	}

	public void setShipToAddress(Address shipToAddress) {
		this.shipToAddress = shipToAddress;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getIntendShipDate() {
		return intendShipDate;
	}

	public void setIntendShipDate(Date intendShipDate) {
		this.intendShipDate = intendShipDate;
	}

	public Date getRequireArriveDate() {
		return requireArriveDate;
	}

	public void setRequireArriveDate(Date requireArriveDate) {
		this.requireArriveDate = requireArriveDate;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public double getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOrderCompleteStatus(String orderCompleteStatus) {
		this.orderCompleteStatus = orderCompleteStatus;
	}

	public String getDamageVINs() {
		return damageVINs;
	}

	public void setDamageVINs(String damageVINs) {
		this.damageVINs = damageVINs;
	}

	public String getOrderReason() {
		return orderReason;
	}

	public void setOrderReason(String orderReason) {
		this.orderReason = orderReason;
	}

	public void setTripartite(boolean tripartite) {
		this.tripartite = tripartite;
	}

	public List<SOrderDetail> getDetails() {
		return details;
	}

	/**
	 * Stores the list as given and does not set each line's order; that back link is set
	 * separately with SOrderDetail.setOrder.
	 */
	public void setDetails(List<SOrderDetail> details) {
		this.details = details;
	}
}
