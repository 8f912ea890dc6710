/*
 * Bill type entity with a code and an owning company; only the code is readable here.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class BillType extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private Organization company;

	public String getCode() {
		return code;
	}
}
