/*
 * Stock row tying an ItemKeyInventory to a Location, with a queued quantity double and a status
 * string, all read-only. Item and lot are two steps away: getItemKeyInventory().getItemKey().
 */
package com.melnolix.swms.server.model.inventory;

import com.melnolix.swms.server.model.base.Location;
import com.melnolix.thorn.server.model.Entity;

public class Inventory extends Entity {

	private static final long serialVersionUID = 1L;
	private ItemKeyInventory itemKeyInventory;
	private Location location;
	private double queuedQuantity;
	private String status;

	public ItemKeyInventory getItemKeyInventory() {
		return itemKeyInventory;
	}

	public Location getLocation() {
		return location;
	}

	public double getQueuedQuantity() {
		return queuedQuantity;
	}

	public String getStatus() {
		return status;
	}
}
