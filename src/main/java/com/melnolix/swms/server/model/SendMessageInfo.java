/*
 * Carries the fields of one outgoing message as a mutable object, with a private String field for
 * each value and a public getter and setter for each field. The accessors do no checking or
 * conversion, so null, empty text and any format of time or quantity are stored and returned
 * unchanged. Fields start null until set. The class defines no equals or hashCode, so two
 * instances holding identical values still compare as different objects.
 */
package com.melnolix.swms.server.model;

/*

 * @unique_code SendMessageInfo  发送消息实体
 */

public class SendMessageInfo {
	
	/**
	 * @unique_code id
	 */
	private String id;
	/**
	 * @unique_code uniqueCode
	 */
	private String uniqueCode;
	/**
	 * @unique_code commandField
	 */
	private String commandField;
	/**
	 * @unique_code deliveryNo
	 */
	private String deliveryNo;
	/**
	 * @unique_code vin
	 */
	private String vin;
	
	/**
	 * @unique_code transportingMethod
	 */
	private String transportingMethod;
	/**
	 * @unique_code conveyCode
	 */
	private String conveyCode;
	/**
	 * @unique_code successCode
	 */
	private String successCode;
	/**
	 * @unique_code rstatus
	 */
	private String rstatus;
	/**
	 * @unique_code lastTime
	 */
	private String lastTime;
	
	/**
	 * @unique_code memo
	 */
	private String memo;
	/**
	 * @unique_code confirmedIdent
	 */
	private String confirmedIdent;
	/**
	 * @unique_code confirmedQuan
	 */
	private String confirmedQuan;
	/**
	 * @unique_code actualArrivingTime
	 */
	private String actualArrivingTime;
	/**
	 * @unique_code actualLeavingTime
	 */
	private String actualLeavingTime;
	/**
	 * @unique_code actualOperatingTime
	 */
	private String actualOperatingTime;
	/**
	 * @unique_code leavingWarehouse
	 */
	private String leavingWarehouse;
	/**
	 * @unique_code importingType
	 */
	private String importingType;
	/**
	 * @unique_code warehouse
	 */
	private String warehouse;
	/**
	 * @unique_code finalStatus
	 */
	private String finalStatus;
	/**
	 * @unique_code usrDef1
	 */
	private String usrDef1;
	/**
	 * @unique_code usrDef2
	 */
	private String usrDef2;
	/**
	 * @unique_code usrDef3
	 */
	private String usrDef3;
	/**
	 * @unique_code usrDef4
	 */
	private String usrDef4;
	/**
	 * @unique_code usrDef5
	 */
	private String usrDef5;
	/**
	 * @unique_code usrDef6
	 */
	private String usrDef6;
	
	/**
	 * Each getter and setter pair follows JavaBean naming, so renaming a field means renaming both
	 * methods for property-name lookups to keep finding it.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUniqueCode() {
		return uniqueCode;
	}
	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}
	/**
	 * Holds whatever string the caller supplies; no set of allowed values is enforced here.
	 */
	public String getCommandField() {
		return commandField;
	}
	public void setCommandField(String commandField) {
		this.commandField = commandField;
	}
	public String getDeliveryNo() {
		return deliveryNo;
	}
	public void setDeliveryNo(String deliveryNo) {
		this.deliveryNo = deliveryNo;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getTransportingMethod() {
		return transportingMethod;
	}
	public void setTransportingMethod(String transportingMethod) {
		this.transportingMethod = transportingMethod;
	}
	public String getConveyCode() {
		return conveyCode;
	}
	public void setConveyCode(String conveyCode) {
		this.conveyCode = conveyCode;
	}
	public String getSuccessCode() {
		return successCode;
	}
	public void setSuccessCode(String successCode) {
		this.successCode = successCode;
	}
	public String getRstatus() {
		return rstatus;
	}
	public void setRstatus(String rstatus) {
		this.rstatus = rstatus;
	}
	/**
	 * lastTime is kept as text, not as a date type, so its format and time zone are whatever the
	 * caller wrote; comparing two values as strings orders them correctly only when both use the
	 * same fixed-width format.
	 */
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getConfirmedIdent() {
		return confirmedIdent;
	}
	public void setConfirmedIdent(String confirmedIdent) {
		this.confirmedIdent = confirmedIdent;
	}
	/**
	 * The quantity is a String, so a value such as 12 arrives as the text 12 and must be parsed by
	 * whoever reads it; non-numeric text is accepted here without error.
	 */
	public String getConfirmedQuan() {
		return confirmedQuan;
	}
	public void setConfirmedQuan(String confirmedQuan) {
		this.confirmedQuan = confirmedQuan;
	}
	/**
	 * Like lastTime, the three actual time fields store text without parsing, so an invalid time
	 * is caught only where it is read.
	 */
	public String getActualArrivingTime() {
		return actualArrivingTime;
	}
	public void setActualArrivingTime(String actualArrivingTime) {
		this.actualArrivingTime = actualArrivingTime;
	}
	public String getActualLeavingTime() {
		return actualLeavingTime;
	}
	public void setActualLeavingTime(String actualLeavingTime) {
		this.actualLeavingTime = actualLeavingTime;
	}
	public String getActualOperatingTime() {
		return actualOperatingTime;
	}
	public void setActualOperatingTime(String actualOperatingTime) {
		this.actualOperatingTime = actualOperatingTime;
	}
	public String getLeavingWarehouse() {
		return leavingWarehouse;
	}
	public void setLeavingWarehouse(String leavingWarehouse) {
		this.leavingWarehouse = leavingWarehouse;
	}
	public String getImportingType() {
		return importingType;
	}
	public void setImportingType(String importingType) {
		this.importingType = importingType;
	}
	public String getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}
	public String getFinalStatus() {
		return finalStatus;
	}
	public void setFinalStatus(String finalStatus) {
		this.finalStatus = finalStatus;
	}
	/**
	 * usrDef1 to usrDef6 are six interchangeable free-text slots; this class gives them no
	 * meaning, so what each holds depends on the code that fills it.
	 */
	public String getUsrDef1() {
		return usrDef1;
	}
	public void setUsrDef1(String usrDef1) {
		this.usrDef1 = usrDef1;
	}
	public String getUsrDef2() {
		return usrDef2;
	}
	public void setUsrDef2(String usrDef2) {
		this.usrDef2 = usrDef2;
	}
	public String getUsrDef3() {
		return usrDef3;
	}
	public void setUsrDef3(String usrDef3) {
		this.usrDef3 = usrDef3;
	}
	public String getUsrDef4() {
		return usrDef4;
	}
	public void setUsrDef4(String usrDef4) {
		this.usrDef4 = usrDef4;
	}
	public String getUsrDef5() {
		return usrDef5;
	}
	public void setUsrDef5(String usrDef5) {
		this.usrDef5 = usrDef5;
	}
	public String getUsrDef6() {
		return usrDef6;
	}
	/**
	 * Setters replace the stored reference outright, so setting null clears the field, and a field
	 * that was never set cannot be told apart from one set to null.
	 */
	public void setUsrDef6(String usrDef6) {
		this.usrDef6 = usrDef6;
	}	

	
}
