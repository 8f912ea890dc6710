/*
 * One line of an ASN: back reference, Item, PackageUnit, LotInfo, vsn, expected quantity as given
 * and in the master unit, status and receive time.
 */
package com.melnolix.swms.server.model.receiving;

import com.melnolix.swms.server.model.base.Item;
import com.melnolix.swms.server.model.base.LotInfo;
import com.melnolix.swms.server.model.base.PackageUnit;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class ASNDetail extends Entity {

	private static final long serialVersionUID = 1L;
	private ASN asn;
	private Item item;
	private PackageUnit packageUnit;
	private LotInfo lotInfo;
	private String vsn;
	/**
	 * The two expected quantities are set independently, and nothing here converts one into the
	 * other.
	 */
	private double expectedQuantity;
	private double expectedQtyOfMasterUnit;
	private String status;
	/**
	 * receiveTime has a getter only here.
	 */
	private Date receiveTime;

	public ASN getAsn() {
		return asn;
	}

	public void setAsn(ASN asn) {
		this.asn = asn;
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

	public LotInfo getLotInfo() {
		return lotInfo;
	}

	public void setLotInfo(LotInfo lotInfo) {
		this.lotInfo = lotInfo;
	}

	public void setVsn(String vsn) {
		this.vsn = vsn;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public void setExpectedQtyOfMasterUnit(double expectedQtyOfMasterUnit) {
		this.expectedQtyOfMasterUnit = expectedQtyOfMasterUnit;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}
}
