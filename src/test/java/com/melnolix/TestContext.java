package com.melnolix;

import com.melnolix.thorn.server.dao.CommonDao;

import com.melnolix.server.edi.EdiServerFactory;
import com.melnolix.server.util.GlobalSessionParamUtils;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's own Spring context, built once for all tests on the in-memory database that the
 * build's test settings name, with the warehouse data set of warehouse-data.sql put in.
 */
public class TestContext {

	private static ApplicationContext context;

	/**
	 * Also points the static accessors back at this context, which another context built by a test
	 * (the web application's) may have taken.
	 */
	public static synchronized ApplicationContext get() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
			new ResourceDatabasePopulator(new ClassPathResource("warehouse-data.sql")).execute(context.getBean(DataSource.class));
		}
		new EdiServerFactory().setApplicationContext(context);
		new GlobalSessionParamUtils().setApplicationContext(context);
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

	/**
	 * Plain SQL with parameters, straight on the database.
	 */
	public static JdbcTemplate jdbc() {
		return new JdbcTemplate(get().getBean(DataSource.class));
	}

	public static List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbc().queryForList(sql, args);
	}

	public static int update(String sql, Object... args) {
		return jdbc().update(sql, args);
	}
}
