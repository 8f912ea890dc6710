/*
 * One packing unit of an Item: unit name, line number, the conversion figure that
 * Item.getMinPackageUnit compares, physical measures, LP settings, and an LpFormat.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class PackageUnit extends Entity {

	private static final long serialVersionUID = 1L;
	private Item item;
	private String unit;
	private Integer lineNO;
	/**
	 * Nullable. Item.getMinPackageUnit ranks null above any number, so a unit without a figure is
	 * picked only when no unit has one.
	 */
	private Integer convertFigure;
	private double length;
	private double width;
	private double height;
	private double weight;
	private double volume;
	private double area;
	private boolean allowLP;
	private int atLeastLPQty;
	/**
	 * Initialized at construction, so a new unit already holds an empty LpFormat that callers fill
	 * through getLpFormat1.
	 */
	private LpFormat lpFormat1 = new LpFormat();

	public void setItem(Item item) {
		this.item = item;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setLineNO(Integer lineNO) {
		this.lineNO = lineNO;
	}

	public Integer getConvertFigure() {
		return convertFigure;
	}

	public void setConvertFigure(Integer convertFigure) {
		this.convertFigure = convertFigure;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public void setAllowLP(boolean allowLP) {
		this.allowLP = allowLP;
	}

	public void setAtLeastLPQty(int atLeastLPQty) {
		this.atLeastLPQty = atLeastLPQty;
	}

	/**
	 * Returns the held instance itself, so setting fields on the result changes this unit's
	 * format.
	 */
	public LpFormat getLpFormat1() {
		return lpFormat1;
	}
}
