/*
 * Plain mutable holder with no logic of its own. Each getter returns the field itself and each
 * setter stores its argument as given, with no null check, validation or copy. The Date and entity
 * objects are therefore shared with whoever set or read them, and a change made through either
 * side shows in both.
 */
package com.melnolix.swms.server.service.webservice;

import com.melnolix.swms.server.model.base.Item;
import com.melnolix.swms.server.model.base.LotInfo;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.swms.server.model.inventory.Inventory;
import com.melnolix.swms.server.model.receiving.ASNDetail;
import com.melnolix.swms.server.model.receiving.ReceivedRecord;

import java.util.Date;

/**
 * Carries one vehicle record through the offline-data calls of VehicleOfflineManager. It holds the
 * fields taken from the incoming message together with the item, lot, warehouse, ASN detail,
 * received record and inventory attached to it. Lists of these go to updateByOffLineVehicle, and
 * lists grouped under string keys go to createASN.
 */
public class OffLineVehicle {
	/**
	 * String fields start as null; nothing here trims them or fills in a default.
	 */
	private String traceCode;
	private String vsn;
	private String vsn15;
	private String vin;
	/**
	 * The Date fields are held by reference, so changing a Date returned by a getter changes this
	 * record too.
	 */
	private Date startTime;
	private Date offlineTime;
	private Organization logistic;
	private String motoCode;
	private Date operTime;
	private String factory;
	/**
	 * The class never sets error itself; it stays null until setError is called.
	 */
	private String error;
	/**
	 * The attached entities start null and stay null until their setters run, and the getters
	 * offer no fallback.
	 */
	private Item item;
	private LotInfo lotInfo;
	private Warehouse warehouse;
	private ASNDetail detail;
	private ReceivedRecord record;
	private Inventory inventory;
	/**
	 * Starts false, as a Java boolean field does, and changes only through setBeCreate.
	 */
	private boolean beCreate;

	/**
	 * The is prefix makes bean tools see this property as beCreate.
	 */
	public boolean isBeCreate() {
		return beCreate;
	}

	public void setBeCreate(boolean beCreate) {
		this.beCreate = beCreate;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public LotInfo getLotInfo() {
		return lotInfo;
	}

	public void setLotInfo(LotInfo lotInfo) {
		this.lotInfo = lotInfo;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTraceCode() {
		return traceCode;
	}

	public void setTraceCode(String traceCode) {
		this.traceCode = traceCode;
	}

	public String getVsn() {
		return vsn;
	}

	public void setVsn(String vsn) {
		this.vsn = vsn;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getOfflineTime() {
		return offlineTime;
	}

	public void setOfflineTime(Date offlineTime) {
		this.offlineTime = offlineTime;
	}

	public Organization getLogistic() {
		return logistic;
	}

	public void setLogistic(Organization logistic) {
		this.logistic = logistic;
	}

	public String getMotoCode() {
		return motoCode;
	}

	public void setMotoCode(String motoCode) {
		this.motoCode = motoCode;
	}

	public Date getOperTime() {
		return operTime;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getVsn15() {
		return vsn15;
	}

	public void setVsn15(String vsn15) {
		this.vsn15 = vsn15;
	}

	public ASNDetail getDetail() {
		return detail;
	}

	public void setDetail(ASNDetail detail) {
		this.detail = detail;
	}

	public ReceivedRecord getRecord() {
		return record;
	}

	public void setRecord(ReceivedRecord record) {
		this.record = record;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

}
