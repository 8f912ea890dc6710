/*
 * One pick ticket line, linked back to its ticket and to the sales order line it picks; its
 * quantity is what PickTicket.removeDetails subtracts from the ticket's total.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.thorn.server.model.Entity;

public class PickTicketDetail extends Entity {

	private static final long serialVersionUID = 1L;
	private PickTicket pickTicket;
	private SOrderDetail orderDetail;
	private double orderQuantity;

	public PickTicket getPickTicket() {
		return pickTicket;
	}

	public SOrderDetail getOrderDetail() {
		return orderDetail;
	}

	public double getOrderQuantity() {
		return orderQuantity;
	}
}
