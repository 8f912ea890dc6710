/*
 * Lot attributes: string properties propC1 to propC7 plus propC9, and one date property propD3.
 * All of them are plain fields with no checks. propC6 and propC7 have setters and no getters here.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class LotInfo extends Entity {

	private static final long serialVersionUID = 1L;
	private String propC1;
	private String propC2;
	private String propC3;
	private String propC4;
	private String propC5;
	private String propC6;
	private String propC7;
	private String propC9;
	/**
	 * The only date-valued lot property; its setter keeps the caller's Date object rather than a
	 * copy.
	 */
	private Date propD3;

	public String getPropC1() {
		return propC1;
	}

	public void setPropC1(String propC1) {
		this.propC1 = propC1;
	}

	public String getPropC2() {
		return propC2;
	}

	public void setPropC2(String propC2) {
		this.propC2 = propC2;
	}

	public String getPropC3() {
		return propC3;
	}

	public void setPropC3(String propC3) {
		this.propC3 = propC3;
	}

	public String getPropC4() {
		return propC4;
	}

	public void setPropC4(String propC4) {
		this.propC4 = propC4;
	}

	public String getPropC5() {
		return propC5;
	}

	public void setPropC5(String propC5) {
		this.propC5 = propC5;
	}

	public void setPropC6(String propC6) {
		this.propC6 = propC6;
	}

	public void setPropC7(String propC7) {
		this.propC7 = propC7;
	}

	public String getPropC9() {
		return propC9;
	}

	public void setPropC9(String propC9) {
		this.propC9 = propC9;
	}

	public Date getPropD3() {
		return propD3;
	}

	public void setPropD3(Date propD3) {
		this.propD3 = propD3;
	}
}
