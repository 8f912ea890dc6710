package com.melnolix.swms.server.service.sequence;

import com.melnolix.swms.server.model.base.BillType;

import org.springframework.transaction.annotation.Transactional;

/**
 * Hands out the codes of new bills.
 */
@Transactional
public interface BussinessCodeManager {

	/**
	 * A code not yet used by any ASN: the bill type's code, the warehouse id, the date and a
	 * running number of that day.
	 */
	public String getCodeByBillType(BillType billType, Long warehouseId);
}
