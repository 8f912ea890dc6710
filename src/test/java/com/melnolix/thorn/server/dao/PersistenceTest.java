/*
 * Checks the persistence layer in two ways. The first test shows that named queries return what
 * CommonDao stored, including result caps and unique-result counts. The second points jdbc.url at
 * a fresh temporary H2 file and starts and closes applicationContext.xml twice on it. It then
 * restores the property and calls TestContext.get() before counting the seeded reference rows over
 * plain JDBC.
 */
package com.melnolix.thorn.server.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnolix.TestContext;
import com.melnolix.server.model.coreinfo.MessageRecord;
import com.melnolix.server.model.coreinfo.TaskEdi;
import com.melnolix.swms.server.dao.InterfaceDAOManager;
import com.melnolix.swms.server.model.interfaceLog.InterfaceLog;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PersistenceTest {

	/**
	 * An unsaved TaskEdi with only its type and status set.
	 */
	private static TaskEdi task(String type, String status) {
		TaskEdi task = new TaskEdi();
		task.setType(type);
		task.setStatus(status);
		return task;
	}

	@Test
	public void namedQueriesFindWhatTheDaoStored() {
		CommonDao dao = TestContext.dao();
		InterfaceDAOManager interfaceDao = TestContext.bean("interfaceDAOManager");
		// Four LT3 tasks, three of them READY or FAIL.
		dao.store(task("LT3", "READY"));
		dao.store(task("LT3", "FAIL"));
		dao.store(task("LT3", "FINISH"));
		dao.store(task("LT3", "READY"));
		// queryTasksByTypeAndStatus matches either of the two statuses, giving 3. The last
		// argument caps the result, so a cap of 2 returns 2.
		assertEquals(3, interfaceDao.findByNamedQueryAndCount("queryTasksByTypeAndStatus", new String[] { "type", "status1", "status2" },
				new Object[] { "LT3", "READY", "FAIL" }, 20).size());
		assertEquals(2, interfaceDao.findByNamedQueryAndCount("queryTasksByTypeAndStatus", new String[] { "type", "status1", "status2" },
				new Object[] { "LT3", "READY", "FAIL" }, 2).size());
		// FindTasksByTypeAndStatus takes a single status and finds the one FINISH task.
		assertEquals(1, dao.findByNamedQuery("FindTasksByTypeAndStatus", new String[] { "type", "status" }, new Object[] { "LT3", "FINISH" }).size());

		dao.store(new MessageRecord("LT3", 77L));
		// The count query returns one Long, hence 1L.
		assertEquals(1L, dao.findByNamedQueryUniqueResult("getRecordCountByTypeAndMessageId", new String[] { "type", "messageId" },
				new Object[] { "LT3", 77L }));
		// load with an ID that does not exist returns null rather than throwing.
		assertNull(dao.load(InterfaceLog.class, -1L));

		InterfaceLog first = new InterfaceLog();
		first.setType("LT3");
		first.setToSYS("EAI");
		first.setRequest("REQUEST");
		first.setStatus("READY");
		dao.store(first);
		InterfaceLog sent = new InterfaceLog();
		sent.setType("LT3");
		sent.setToSYS("EAI");
		sent.setRequest("REQUEST");
		sent.setStatus("FINISH");
		dao.store(sent);
		// Takes no parameters and returns at most 100 IDs. The READY log's ID is expected among
		// them and the FINISH log's is not.
		List<?> ids = interfaceDao.findByNamedQueryAndCount("getSendInterfaceLogIds", new String[0], new Object[0], 100);
		assertEquals(true, ids.contains(first.getId()));
		assertEquals(false, ids.contains(sent.getId()));
	}

	@Test
	public void aFreshFileDatabaseGetsTheSchemaAndTheReferenceRowsOnce() throws Exception {
		// A new temporary directory means the H2 file database starts empty.
		File dir = Files.createTempDirectory("edi").toFile();
		String url = "jdbc:h2:file:" + dir.getAbsolutePath() + "/edi";
		String testUrl = System.getProperty("jdbc.url");
		// jdbc.url is swapped to the file database and restored in finally, even if a context
		// fails to start.
		System.setProperty("jdbc.url", url);
		try {
			// Both starts use the same file, so the counts below can be 1 only if the second start
			// adds no further copy of the schema data.
			new ClassPathXmlApplicationContext("applicationContext.xml").close();
			new ClassPathXmlApplicationContext("applicationContext.xml").close();
		} finally {
			System.setProperty("jdbc.url", testUrl);
			// Runs once the test URL is back in place.
			TestContext.get();
		}
		// Opens the file database directly over JDBC, outside Spring.
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			assertEquals(1, count(connection, "select count(*) from EDI_USER where LOGIN_NAME = 'admin'"));
			assertEquals(1, count(connection, "select count(*) from WMS_LOT_RULE where ID = 1"));
			assertEquals(1, count(connection, "select count(*) from WMS_ORGANIZATION where CODE = 'SGMW' and BE_COMPANY"));
			// Six bill types are seeded for the company SGMW.
			assertEquals(6, count(connection, "select count(*) from WMS_BILL_TYPE b join WMS_ORGANIZATION o on o.ID = b.COMPANY_ID"
					+ " where o.CODE = 'SGMW' and b.CODE in ('RV_OFFLINE', 'SP_CLAINS', 'SP_MOVE', 'SP_SALE', 'SP_LADING', 'SP_SELF')"));
			// Exactly one organization exists in total, so the reference data holds no
			// organization besides the company.
			assertEquals(1, count(connection, "select count(*) from WMS_ORGANIZATION"));
		}
	}

	private static int count(Connection connection, String sql) throws Exception {
		// Reads the first column of the first row, as returned by a count(*) query.
		try (ResultSet result = connection.createStatement().executeQuery(sql)) {
			result.next();
			return result.getInt(1);
		}
	}
}
