package com.melnolix;

import com.melnolix.thorn.server.dao.CommonDao;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's own Spring context, built once for all tests on the in-memory database that the
 * build's test settings name.
 */
public class TestContext {

	private static ApplicationContext context;

	public static synchronized ApplicationContext get() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String name) {
		return (T) get().getBean(name);
	}

	public static CommonDao dao() {
		return bean("commonDao");
	}

	/**
	 * Runs the work in one transaction, so that what it reads can be walked and what it stores is
	 * committed.
	 */
	public static <T> T inTransaction(TransactionCallback<T> work) {
		return new TransactionTemplate(get().getBean(PlatformTransactionManager.class)).execute(work);
	}
}
