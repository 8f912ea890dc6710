/*
 * Postal address entity holding street text, zip code, city and province, filled by the
 * four-argument constructor. Only the street text can be read back here.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class Address extends Entity {

	private static final long serialVersionUID = 1L;
	private String address;
	private String zipCode;
	private String city;
	private String province;

	public Address() {
	}

	public Address(String address, String zipCode, String city, String province) {
		this.address = address;
		this.zipCode = zipCode;
		this.city = city;
		this.province = province;
	}

	public String getAddress() {
		return address;
	}
}
