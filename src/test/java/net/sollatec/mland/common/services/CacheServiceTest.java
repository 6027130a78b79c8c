/*
 * Checks that the cache hands back the very object stored under a key. Storing null leaves the
 * earlier value in place, an unknown key reads null, and no instance is built without a
 * configuration.
 */
package net.sollatec.mland.common.services;

import static org.junit.Assert.*;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.Test;

public class CacheServiceTest {

	@Test
	public void putAndGetWithoutStoringNull() {
		CacheService cache = CacheService.getInstance(XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xparam name=\"x\">1</xparam></xconfiguration>"), null);
		Object value = new Object();
		cache.putCacheObject("k", value);
		assertSame(value, cache.getCacheObject("k"));
		cache.putCacheObject("k", null);
		assertSame(value, cache.getCacheObject("k"));
		assertNull(cache.getCacheObject("other"));
		assertNull(CacheService.getInstance(null, null));
	}
}
