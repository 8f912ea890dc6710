/*
 * Builds a new bill code from the bill type's code, the warehouse id, a dash and today's date,
 * followed by a four-digit running number one above the highest stored code with that prefix.
 */
package com.melnolix.swms.server.service.sequence.pojo;

import com.melnolix.swms.server.model.base.BillType;
import com.melnolix.swms.server.service.sequence.BussinessCodeManager;
import com.melnolix.swms.server.utils.DateUtil;
import com.melnolix.thorn.server.service.pojo.DefaultBaseManager;

import java.util.Date;

public class DefaultBussinessCodeManager extends DefaultBaseManager implements BussinessCodeManager {

	/**
	 * The running number follows the highest one stored, so codes stay unique across restarts.
	 */
	public String getCodeByBillType(BillType billType, Long warehouseId) {
		String prefix = billType.getCode() + warehouseId + "-" + DateUtil.format(new Date(), "yyyyMMdd");
		String last = (String) commonDao.findByNamedQueryUniqueResult("getMaxASNCodeByPrefix",
				new String[] { "prefix" }, new Object[] { prefix + "%" });
		// With no stored code the number is 1, giving 0001; a highest stored code ending in 0041
		// gives 42, so the result ends in 0042.
		int next = last == null ? 1 : Integer.parseInt(last.substring(prefix.length())) + 1;
		return prefix + String.format("%04d", next);
	}
}
