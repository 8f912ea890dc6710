/*
 * Format held by each PackageUnit: a nullable Integer fullLPQuantity and a height double, each
 * with a setter only.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class LpFormat extends Entity {

	private static final long serialVersionUID = 1L;
	private Integer fullLPQuantity;
	private double height;

	public void setFullLPQuantity(Integer fullLPQuantity) {
		this.fullLPQuantity = fullLPQuantity;
	}

	public void setHeight(double height) {
		this.height = height;
	}
}
