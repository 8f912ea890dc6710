/*
 * Links a PickTicketDetail and an ItemKey; only the pick ticket detail can be read here.
 */
package com.melnolix.swms.server.model.inventory;

import com.melnolix.swms.server.model.base.ItemKey;
import com.melnolix.swms.server.model.shipping.PickTicketDetail;
import com.melnolix.thorn.server.model.Entity;

public class Task extends Entity {

	private static final long serialVersionUID = 1L;
	private PickTicketDetail pickTicketDetail;
	private ItemKey itemKey;

	public PickTicketDetail getPickTicketDetail() {
		return pickTicketDetail;
	}
}
