package com.melnolix.thorn.server.model;

import java.io.Serializable;

/**
 * Base of every stored object: a generated Long id.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	protected Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
