/*
 * Entity with three lot strings, propC1, propC2 and propC5, which can only be set. The names match
 * LotInfo's, but the class is separate and shares no code with it.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class NewLotInfo extends Entity {

	private static final long serialVersionUID = 1L;
	private String propC1;
	private String propC2;
	private String propC5;

	public void setPropC1(String propC1) {
		this.propC1 = propC1;
	}

	public void setPropC2(String propC2) {
		this.propC2 = propC2;
	}

	public void setPropC5(String propC5) {
		this.propC5 = propC5;
	}
}
