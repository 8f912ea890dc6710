/*
 * Holds a pick ticket's header, its set of lines and two derived values: the total order quantity
 * and a comma-joined list of sales order codes. removeDetails lowers the total as lines go, and
 * writeOrderCodes rebuilds the code list from the lines that remain, so it should run after
 * removeDetails for the two to agree.
 */
package com.melnolix.swms.server.model.shipping;

import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.model.base.Organization;
import com.melnolix.swms.server.model.base.Warehouse;
import com.melnolix.thorn.server.model.Entity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PickTicket extends Entity {

	private static final long serialVersionUID = 1L;
	private BillType billType;
	private Warehouse warehouse;
	private Organization carrier;
	private String carLicense;
	private String status;
	private double orderQuantity;
	private String orderCodes;
	private Set<PickTicketDetail> pickTicketDetails;

	public BillType getBillType() {
		return billType;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public Organization getCarrier() {
		return carrier;
	}

	public String getCarLicense() {
		return carLicense;
	}

	public String getStatus() {
		return status;
	}

	public double getOrderQuantity() {
		return orderQuantity;
	}

	public Set<PickTicketDetail> getPickTicketDetails() {
		return pickTicketDetails;
	}

	/**
	 * Removes the lines with the given ids and takes their quantities off the ticket's.
	 */
	public void removeDetails(List<Long> ids) {
		// Removing through the iterator keeps the loop valid while the set shrinks.
		for (Iterator<PickTicketDetail> it = pickTicketDetails.iterator(); it.hasNext();) {
			PickTicketDetail detail = it.next();
			if (ids.contains(detail.getId())) {
				// Each line is visited once, so a repeated id subtracts nothing extra: a total of
				// 10 less a line of 3 gives 7.
				orderQuantity -= detail.getOrderQuantity();
				it.remove();
			}
		}
	}

	/**
	 * Writes the codes of the sales orders of the remaining lines, each once, comma separated.
	 */
	public void writeOrderCodes() {
		// LinkedHashSet keeps first-seen order and drops repeats, so lines of orders A, B, A give
		// "A,B".
		Set<String> codes = new LinkedHashSet<String>();
		for (PickTicketDetail detail : pickTicketDetails) {
			// Lines with no order line or no order add no code; with no such lines the result is
			// "".
			if (detail.getOrderDetail() != null && detail.getOrderDetail().getOrder() != null) {
				codes.add(detail.getOrderDetail().getOrder().getCode());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String code : codes) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(code);
		}
		orderCodes = sb.toString();
	}
}
