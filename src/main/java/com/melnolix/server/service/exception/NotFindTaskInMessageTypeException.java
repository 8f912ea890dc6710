/*
 * Thrown when pushing a message whose type has no configured tasks; the message text names the
 * type.
 */
package com.melnolix.server.service.exception;

import com.melnolix.thorn.server.exception.ediserver.base.EDIServerException;

/**
 * 
 * @Description 找不到该消息类型所对应的Task~
 *
 */
public class NotFindTaskInMessageTypeException extends EDIServerException {

	public NotFindTaskInMessageTypeException(String mess) {
		super(mess);
	}

}
