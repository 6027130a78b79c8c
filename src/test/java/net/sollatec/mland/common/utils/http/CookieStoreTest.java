/*
 * Runs one scenario against CookieStore in two setups: its own in-memory store, and a store over
 * an H2 in-memory database reached through DBCP. The scenario stores, overwrites and looks up
 * cookies by host and by domain list, checks toString, and then empties the store.
 */
package net.sollatec.mland.common.utils.http;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

public class CookieStoreTest {

	/**
	 * The domain attribute is set only when one is given.
	 */
	static HashMap<String, String> cookie(String host, String name, String value, String domain) {
		HashMap<String, String> cookie = new HashMap<String, String>();
		cookie.put(CookieStore.COOKIE_ATTR_HOST, host);
		cookie.put(CookieStore.COOKIE_ATTR_NAME, name);
		cookie.put(CookieStore.COOKIE_ATTR_VALUE, value);
		if (domain != null)
			cookie.put(CookieStore.COOKIE_ATTR_DOMAIN, domain);
		return cookie;
	}

	static ArrayList<String> domains(String... domains) {
		return new ArrayList<String>(Arrays.asList(domains));
	}

	static void storeUpdateLookUpAndEmpty(CookieStore store) {
		store.storeCookie(cookie("a.example.test", "sid", "1", null));
		// The same host and name replace the earlier cookie, so sid ends up with value 2 and the
		// host holds 2 cookies, not 3.
		store.storeCookie(cookie("a.example.test", "sid", "2", null));
		store.storeCookie(cookie("a.example.test", "lang", "en", "example.test"));
		// A cookie with an empty host is not stored.
		store.storeCookie(cookie("", "ignored", "x", null));

		ArrayList<HashMap<String, String>> byHost = store.getCookies("a.example.test", null);
		assertEquals(2, byHost.size());
		HashMap<String, String> sid = byHost.get(0).get("name").equals("sid") ? byHost.get(0) : byHost.get(1);
		assertEquals("2", sid.get("value"));

		// Looked up by domain, only lang matches, since its domain example.test corresponds to
		// ".example.test" in the list; sid has no domain and is bound to its host.
		ArrayList<HashMap<String, String>> byDomain = store.getCookies("b.example.test", domains(".b.example.test", ".example.test"));
		assertEquals(1, byDomain.size());
		assertEquals("lang", byDomain.get(0).get("name"));
		assertTrue(store.getCookies("other.test", domains(".other.test")).isEmpty());
		assertTrue(store.getCookies("", null).isEmpty());
		// toString includes each value and ends every cookie with "}\r\n"; it is empty after
		// emptyStore.
		assertTrue(store.toString(), store.toString().contains("value=2") && store.toString().endsWith("}\r\n"));

		store.emptyStore();
		assertTrue(store.getCookies("a.example.test", null).isEmpty());
		assertEquals("", store.toString());
	}

	@Test
	public void ownInMemoryStore() {
		// With a null data source the store is expected to keep its cookies in memory.
		storeUpdateLookUpAndEmpty(CookieStore.getInstance(null, false));
	}

	@Test
	public void givenDataSource() {
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive until the JVM exits, even
		// between connections.
		dataSource.setUrl("jdbc:h2:mem:cookies-given;DB_CLOSE_DELAY=-1");
		dataSource.setUsername("sa");
		dataSource.setPassword("sa");
		storeUpdateLookUpAndEmpty(CookieStore.getInstance(dataSource, true));
	}
}
