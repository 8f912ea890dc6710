package com.melnolix.thorn.server.config.ediserver;

/**
 * One task that a message type fans out to; equal when the type is equal.
 */
public class Task {

	private final String type;

	public Task(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean equals(Object obj) {
		return obj instanceof Task && type.equals(((Task) obj).type);
	}

	public int hashCode() {
		return type.hashCode();
	}
}
