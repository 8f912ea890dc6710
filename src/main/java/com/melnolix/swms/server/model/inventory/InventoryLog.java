/*
 * Inventory history row with an ItemKey, Warehouse, occurrence time and status, all read through
 * getters only. Unlike Inventory, it points at ItemKey directly rather than through
 * ItemKeyInventory.
 */
package com.melnolix.swms.server.model.inventory;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class InventoryLog extends Entity {

	private static final long serialVersionUID = 1L;
	private ItemKey itemKey;
	private Warehouse warehouse;
	private Date occurTime;
	private String status;

	public ItemKey getItemKey() {
		return itemKey;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public Date getOccurTime() {
		return occurTime;
	}

	public String getStatus() {
		return status;
	}
}
