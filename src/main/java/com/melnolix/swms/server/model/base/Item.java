/*
 * Item entity holding a code, name, owning company, VhModel, VhCategory and VhColor references, a
 * lot rule and its set of package units. Its one computed method scans those units for the one
 * with the smallest conversion figure.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.swms.server.model.rules.LotRule;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;
import java.util.Set;

public class Item extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private Organization company;
	private boolean singleItem;
	private boolean is_Sys;
	private VhModel vhModel;
	private VhCategory vhCategory;
	private VhColor vhColor;
	private Date operTime;
	private LotRule lotRule;
	/**
	 * May be null; getMinPackageUnit treats null like an empty set.
	 */
	private Set<PackageUnit> packageUnits;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompany(Organization company) {
		this.company = company;
	}

	public void setSingleItem(boolean singleItem) {
		this.singleItem = singleItem;
	}

	public void setIs_Sys(boolean is_Sys) {
		this.is_Sys = is_Sys;
	}

	public VhModel getVhModel() {
		return vhModel;
	}

	public void setVhModel(VhModel vhModel) {
		this.vhModel = vhModel;
	}

	public VhCategory getVhCategory() {
		return vhCategory;
	}

	public void setVhCategory(VhCategory vhCategory) {
		this.vhCategory = vhCategory;
	}

	public VhColor getVhColor() {
		return vhColor;
	}

	public void setVhColor(VhColor vhColor) {
		this.vhColor = vhColor;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}

	public void setLotRule(LotRule lotRule) {
		this.lotRule = lotRule;
	}

	public Set<PackageUnit> getPackageUnits() {
		return packageUnits;
	}

	public void setPackageUnits(Set<PackageUnit> packageUnits) {
		this.packageUnits = packageUnits;
	}

	/**
	 * The package unit with the smallest conversion figure, i.e. the master unit; null when the
	 * item has none.
	 */
	public PackageUnit getMinPackageUnit() {
		PackageUnit min = null;
		// A null set gives null instead of throwing.
		if (packageUnits != null) {
			for (PackageUnit unit : packageUnits) {
				// Takes this unit when nothing is held yet, when the held unit's figure is null,
				// or when this unit's figure is non-null and strictly smaller. So null figures
				// lose to any number, and ties keep the unit met first. With figures 12, null, 1
				// in iteration order, the pick goes 12, stays 12, then becomes 1.
				if (min == null || min.getConvertFigure() == null
						|| (unit.getConvertFigure() != null && unit.getConvertFigure().intValue() < min.getConvertFigure().intValue())) {
					min = unit;
				}
			}
		}
		// Null only for a null or empty set. If every figure is null, the last unit iterated wins.
		return min;
	}
}
