/*
 * One entity type for every party the model names: companies owning items and bills, carriers and
 * balancers on master bills, customers on bills, and banks. Role flags tell which roles a record
 * plays. A record may point to another Organization as its bank.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.model.security.User;

import java.util.Date;

public class Organization extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String shortName;
	/**
	 * Three contact slots; only the first has a getter here.
	 */
	private Contact contact;
	private Contact contact2;
	private Contact contact3;
	private Address address;
	/**
	 * The bank is itself an Organization, so its data is read through the same accessors.
	 */
	private Organization bank;
	/**
	 * The role flags are independent, so one record can hold several roles at once.
	 */
	private boolean beCompany;
	private boolean beCarrier;
	private boolean beCustomer;
	private boolean beBank;
	private String customerType;
	private String gmac;
	private String turnOverMode;
	private boolean disabled;
	private boolean is_Sys;
	/**
	 * operator and operTime store a User and a time; both can only be set.
	 */
	private User operator;
	private Date operTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setContact2(Contact contact2) {
		this.contact2 = contact2;
	}

	public void setContact3(Contact contact3) {
		this.contact3 = contact3;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Organization getBank() {
		return bank;
	}

	public void setBank(Organization bank) {
		this.bank = bank;
	}

	public void setBeCustomer(boolean beCustomer) {
		this.beCustomer = beCustomer;
	}

	public void setBeBank(boolean beBank) {
		this.beBank = beBank;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	/**
	 * Under JavaBeans naming, getGMAC exposes a property named GMAC, not gmac, because
	 * decapitalizing leaves names whose first two letters are upper case unchanged.
	 */
	public String getGMAC() {
		return gmac;
	}

	public void setTurnOverMode(String turnOverMode) {
		this.turnOverMode = turnOverMode;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setIs_Sys(boolean is_Sys) {
		this.is_Sys = is_Sys;
	}

	public void setOperator(User operator) {
		this.operator = operator;
	}

	public void setOperTime(Date operTime) {
		this.operTime = operTime;
	}
}
