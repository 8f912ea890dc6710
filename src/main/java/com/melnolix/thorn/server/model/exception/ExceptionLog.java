/*
 * Record of one caught exception, holding the user, module, function, a message, the full stack
 * trace as text and the time it was built.
 */
package com.melnolix.thorn.server.model.exception;

import com.melnolix.thorn.server.model.Entity;
import com.melnolix.thorn.server.model.security.User;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * An exception kept for the operators: who, where, what and its stack trace.
 */
public class ExceptionLog extends Entity {

	private static final long serialVersionUID = 1L;
	private User user;
	private String module;
	private String function;
	private String message;
	private String stackTrace;
	private Date occurTime;

	/**
	 * Leaves every field null.
	 */
	public ExceptionLog() {
	}

	public ExceptionLog(User user, Exception e, String module, String function, String message) {
		this.user = user;
		this.module = module;
		this.function = function;
		this.message = message;
		StringWriter trace = new StringWriter();
		// Prints the trace into a StringWriter so it can be kept as a plain string; a null
		// exception throws NullPointerException.
		e.printStackTrace(new PrintWriter(trace));
		this.stackTrace = trace.toString();
		this.occurTime = new Date();
	}
}
