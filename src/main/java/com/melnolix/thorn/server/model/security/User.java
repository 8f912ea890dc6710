/*
 * A stored user known by its login name; ExceptionLog records which user met an exception.
 */
package com.melnolix.thorn.server.model.security;

import com.melnolix.thorn.server.model.Entity;

public class User extends Entity {

	private static final long serialVersionUID = 1L;
	private String loginName;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
