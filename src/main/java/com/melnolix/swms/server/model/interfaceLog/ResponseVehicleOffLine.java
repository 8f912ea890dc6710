/*
 * Record keyed by vin, with vsn, motoCode, storage code, in-storage and offline dates, and a
 * source string. It has getters only, so its values are filled from outside the class.
 */
package com.melnolix.swms.server.model.interfaceLog;

import com.melnolix.thorn.server.model.Entity;

import java.util.Date;

public class ResponseVehicleOffLine extends Entity {

	private static final long serialVersionUID = 1L;
	private String vin;
	private String vsn;
	private String motoCode;
	private String storageCode;
	private Date instorageDate;
	private Date offlineDate;
	private String source;

	public String getVin() {
		return vin;
	}

	public String getVsn() {
		return vsn;
	}

	public String getMotoCode() {
		return motoCode;
	}

	public String getStorageCode() {
		return storageCode;
	}

	public Date getInstorageDate() {
		return instorageDate;
	}

	public Date getOfflineDate() {
		return offlineDate;
	}

	public String getSource() {
		return source;
	}
}
