/*
 * An Axis handler that lets a call pass only when its user name and password equal two configured
 * settings. Otherwise it raises a Server.Unauthorized fault naming the user and the service.
 */
package com.melnolix.server.service.handler;

import org.apache.axis.AxisFault;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.utils.Messages;

import com.melnolix.server.util.Settings;

public class AuthenticationHandler extends BasicHandler {

	public void invoke(MessageContext msgContext) throws AxisFault {
		// Missing credentials become empty strings, so the equals calls below cannot throw.
		String userName = (msgContext.getUsername() == null) ? "" : msgContext.getUsername();
		String pass = (msgContext.getPassword() == null) ? "" : msgContext.getPassword();
		Handler serviceHandler = msgContext.getService();
		// A request without a target service is rejected before any credential check, since the
		// fault text needs the service name.
		if (serviceHandler == null) {
			throw new AxisFault(Messages.getMessage("needService00"));
		}
		String serviceName = serviceHandler.getName();

		// The one account allowed in is named by the settings webservice.userName and webservice.password.
		if (userName.equals(Settings.getValue("webservice.userName")) && pass.equals(Settings.getValue("webservice.password"))) {
			return;
		} else {
			throw new AxisFault("Server.Unauthorized", Messages.getMessage("cantAuth02", userName, serviceName), null, null);

		}
	}
}
