/*
 * Builds DBService over H2 in-memory sources described in XML and checks pooling, defaults and
 * typing. It covers how incomplete sources are skipped, how bad pool numbers fall back, and how
 * the default source and the in-memory flag are chosen.
 */
package net.sollatec.mland.common.services;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.Test;

public class DBServiceTest {

	/**
	 * Takes alternating name and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	static String source(String... params) {
		StringBuilder xml = new StringBuilder("<xconfiguration name=\"DataSource\">");
		for (int i = 0; i < params.length; i += 2)
			xml.append("<xparam name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</xparam>");
		return xml.append("</xconfiguration>").toString();
	}

	/**
	 * The URL names the in-memory database after the key. DB_CLOSE_DELAY=-1 keeps H2 from dropping
	 * it when the last connection closes. Extra pairs are appended after the fixed five.
	 */
	static String h2(String key, String... more) {
		String[] params = { "Key", key, "Driver", "org.h2.Driver", "Url", "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1",
				"UserName", "sa", "Password", "secret" };
		String[] all = java.util.Arrays.copyOf(params, params.length + more.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return source(all);
	}

	/**
	 * Nests the sources under app and DBService, the path the service reads.
	 */
	static DBService build(String... sources) {
		StringBuilder xml = new StringBuilder("<xconfiguration name=\"app\"><xconfiguration name=\"DBService\">");
		for (String source : sources)
			xml.append(source);
		return DBService.getInstance("app", XConfigurationDocument.getInstance(xml.append("</xconfiguration></xconfiguration>").toString()), null);
	}

	@Test
	public void singleInMemorySourceRunsSql() throws Exception {
		DBService db = build(h2("single", "MemoryDB", "true", "Default", "true"));
		Connection connection = db.getConnection("single");
		try {
			connection.createStatement().execute("create table T (ID int, NAME varchar(20))");
			PreparedStatement insert = connection.prepareStatement("insert into T values (?, ?)");
			insert.setInt(1, 7);
			insert.setString(2, "seven");
			insert.execute();
			ResultSet rs = connection.createStatement().executeQuery("select NAME from T where ID = 7");
			assertTrue(rs.next());
			assertEquals("seven", rs.getString(1));
			db.releaseDbResultSet(rs);
			db.releaseDbStatement(insert);
		} finally {
			db.releaseDbConnection(connection);
		}
		// "single" is marked Default, so the default lookups resolve to it.
		assertSame(db.getDataSource("single"), db.getDefaultDataSource());
		assertEquals(DBService.DBSERVICE_DATASOURCETYPE_H2, db.getDefaultDataSourceType());
		assertTrue(db.isInMemoryDatabase("single"));
	}

	@Test
	public void severalSourcesSkipIncompleteOnesAndFallBackOnBadMaxActive() {
		// "first" has MaxActive "many", which is not a number, so it falls back to 30. "second"
		// sets no pool values and gets 30, 20 and 10000. The last three lack Driver, Key and
		// Password respectively, and are skipped.
		DBService db = build(h2("first", "MaxActive", "many"),
				h2("aux", "MaxActive", "6", "MaxIdle", "3", "MaxWait", "4000"), h2("second", "MemoryDB", "true"),
				source("Key", "nodriver", "Url", "jdbc:h2:mem:x", "UserName", "sa", "Password", "p"),
				source("Driver", "org.h2.Driver", "Url", "jdbc:h2:mem:x", "UserName", "sa", "Password", "p"),
				source("Key", "nopassword", "Driver", "org.h2.Driver", "Url", "jdbc:h2:mem:x", "UserName", "sa"));
		assertEquals(30, db.getDataSource("first").getMaxActive());
		assertEquals(6, db.getDataSource("aux").getMaxActive());
		assertEquals(30, db.getDataSource("second").getMaxActive());
		assertEquals(20, db.getDataSource("second").getMaxIdle());
		assertEquals(10000L, db.getDataSource("second").getMaxWait());
		assertNull(db.getDataSource("nodriver"));
		assertNull(db.getDataSource("nopassword"));
		assertNull(db.getConnection("nodriver"));
		// No kept source is marked Default, so there is no default and its type is UNKNOWN.
		assertNull(db.getDefaultDataSource());
		assertEquals(DBService.DBSERVICE_DATASOURCETYPE_UNKNOWN, db.getDefaultDataSourceType());
		assertEquals(DBService.DBSERVICE_DATASOURCETYPE_H2, db.getDataSourceType("second"));
		assertEquals(DBService.DBSERVICE_DATASOURCETYPE_UNKNOWN, db.getDataSourceType("nodriver"));
		// The in-memory flag follows the MemoryDB param, not the URL: "first" uses jdbc:h2:mem yet
		// reads false.
		assertFalse(db.isInMemoryDatabase("first"));
		assertTrue(db.isInMemoryDatabase("second"));
	}
}
