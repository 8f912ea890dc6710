/*
 * Wrapper holding one read-only ItemKey; Inventory reaches item and lot through it.
 */
package com.melnolix.swms.server.model.inventory;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.thorn.server.model.Entity;

public class ItemKeyInventory extends Entity {

	private static final long serialVersionUID = 1L;
	private ItemKey itemKey;

	public ItemKey getItemKey() {
		return itemKey;
	}
}
