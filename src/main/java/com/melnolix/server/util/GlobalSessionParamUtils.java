/*
 * Looks up a ParamBean by bean id in a statically held Spring context and returns its server or
 * client parameter value.
 */
package com.melnolix.server.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GlobalSessionParamUtils implements ApplicationContextAware {

	private static ApplicationContext ac;

	public void setApplicationContext(ApplicationContext ac)
			throws BeansException {
		GlobalSessionParamUtils.ac = ac;
	}

	public static Object getServerGlobalParam(String beanId) {
		ParamBean bean = (ParamBean)ac.getBean(beanId);
		return bean.getServerGlobalParamValue();
	}

	public static Object getClientGlobalParam(String beanId) {
		// Any failure, a missing bean or a wrong type alike, prints a message and yields null,
		// while the server variant lets it propagate.
		try {
			ParamBean bean = (ParamBean)ac.getBean(beanId);
			return bean.getClientGlobalParamValue();
		} catch (Exception e) {
			System.out.println(beanId + " is not type of ParamBean");
		}
		return null;
	}
}
