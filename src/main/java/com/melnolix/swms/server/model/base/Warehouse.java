/*
 * Warehouse entity with code, short name, factory string and owning Organization. The three
 * strings are readable; the organization is not.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class Warehouse extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String shortName;
	private String factory;
	private Organization organization;

	public String getCode() {
		return code;
	}

	public String getShortName() {
		return shortName;
	}

	public String getFactory() {
		return factory;
	}
}
