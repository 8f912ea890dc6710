/*
 * Line of a BOL: back reference, the SOrderDetail it points at, the ItemKey shipped and a sign
 * date. spClainsVin, spOrganizationCode, spOrgName, surveyor and salerWarehouseName are plain
 * strings rather than links to Organization or Warehouse, so they do not follow later changes to
 * those entities.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class BOLDetail extends Entity {

	private static final long serialVersionUID = 1L;
	private BOL bol;
	private SOrderDetail orderDetail;
	private ItemKey itemKey;
	private Date signDate;
	private String spClainsVin;
	private String spOrganizationCode;
	private String spOrgName;
	private String surveyor;
	private String salerWarehouseName;

	public BOL getBol() {
		return bol;
	}

	public SOrderDetail getOrderDetail() {
		return orderDetail;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}

	public Date getSignDate() {
		return signDate;
	}

	public String getSpClainsVin() {
		return spClainsVin;
	}

	public String getSpOrganizationCode() {
		return spOrganizationCode;
	}

	public String getSpOrgName() {
		return spOrgName;
	}

	public String getSurveyor() {
		return surveyor;
	}

	public String getSalerWarehouseName() {
		return salerWarehouseName;
	}
}
