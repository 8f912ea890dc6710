/*
 * Rule entity with year, month, type, start and end times, an int cycleTime and a counting window
 * from countDateStart to countDateEnd. Everything but year and month has a getter.
 */
package com.melnolix.swms.server.model.rules;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class AutoTransRule extends Entity {

	private static final long serialVersionUID = 1L;
	private int year;
	private int month;
	private String type;
	private Date startTime;
	private Date endTime;
	private int cycleTime;
	private Date countDateStart;
	private Date countDateEnd;

	public String getType() {
		return type;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getCycleTime() {
		return cycleTime;
	}

	public Date getCountDateStart() {
		return countDateStart;
	}

	public Date getCountDateEnd() {
		return countDateEnd;
	}
}
