/*
 * Location entity with its Warehouse and a type string; ASN uses one as its dock. Only the
 * warehouse can be read.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class Location extends Entity {

	private static final long serialVersionUID = 1L;
	private Warehouse warehouse;
	private String type;

	public Warehouse getWarehouse() {
		return warehouse;
	}
}
