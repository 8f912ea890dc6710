/*
 * Pairs an Item with its LotInfo, and inventory, receiving and shipping records refer to it; both
 * can only be read here.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class ItemKey extends Entity {

	private static final long serialVersionUID = 1L;
	private Item item;
	private LotInfo lotInfo;

	public Item getItem() {
		return item;
	}

	public LotInfo getLotInfo() {
		return lotInfo;
	}
}
