/*
 * Contact entity with name, telephone, mobile and email, filled by the four-argument constructor.
 * The no-argument constructor leaves every field null, and only telephone can be changed
 * afterwards.
 */
package com.melnolix.swms.server.model.base;

import com.melnolix.thorn.server.model.Entity;

public class Contact extends Entity {

	private static final long serialVersionUID = 1L;
	private String name;
	private String telephone;
	private String mobile;
	private String email;

	public Contact() {
	}

	public Contact(String name, String telephone, String mobile, String email) {
		this.name = name;
		this.telephone = telephone;
		this.mobile = mobile;
		this.email = email;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
