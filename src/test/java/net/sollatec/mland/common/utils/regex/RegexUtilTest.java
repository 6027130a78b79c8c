/*
 * Pins down RegexUtil's edge cases: matching ignores case, and an empty pattern yields the whole
 * input. Null input counts as a match for IsMatch, while AnalysResult gives null and
 * GetAnalysCount gives 0 for it.
 */
package net.sollatec.mland.common.utils.regex;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class RegexUtilTest {

	RegexUtil regex = new RegexUtil();

	@Test
	public void isMatch() {
		assertTrue(regex.IsMatch("Order 42", "order \\d+"));
		assertFalse(regex.IsMatch("Order", "\\d"));
		assertTrue(regex.IsMatch(null, "x"));
		assertTrue(regex.IsMatch("", ""));
		assertFalse(regex.IsMatch("", "x"));
	}

	@Test
	public void matchAndAnalysResultsJoinGroups() {
		for (int i = 0; i < 2; i++) {
			String result = i == 0 ? regex.MatchResult("a=1;b=2", "(\\w)=(\\d)") : regex.AnalysResult("a=1;b=2", "(\\w)=(\\d)");
			// Both methods join every group of every match with newlines: a and 1 come from the
			// first match, b and 2 from the second.
			assertEquals("a\n1\nb\n2", result);
		}
		assertEquals("", regex.MatchResult("abc", "\\d(\\d)"));
		assertEquals("", regex.AnalysResult("", "x"));
		assertEquals("abc", regex.MatchResult("abc", ""));
		assertNull(regex.AnalysResult(null, "x"));
	}

	@Test
	public void counts() {
		assertEquals(3, regex.GetMatchCount("a1b2C3", "[a-c]\\d"));
		assertEquals(2, regex.GetAnalysCount("x-x", "X"));
		// An empty pattern counts 0 matches on abc, yet 1 on an empty string.
		assertEquals(0, regex.GetMatchCount("abc", ""));
		assertEquals(0, regex.GetAnalysCount(null, "x"));
		assertEquals(1, regex.GetMatchCount("", ""));
	}

	@Test
	public void listAndFirstResult() {
		assertEquals(Arrays.asList("1", "2"), regex.getMatchResult("a1 b2", "[a-z](\\d)"));
		// There is one entry per match holding its first group; with an empty pattern, the whole
		// input is the single entry.
		assertEquals(Arrays.asList("abc"), regex.getMatchResult("abc", ""));
		assertNull(regex.getMatchResult("", "x"));
		assertEquals("1", regex.getFirstMatchResult("a1 b2", "[a-z](\\d)"));
		assertNull(regex.getFirstMatchResult("ab", "(\\d)"));
		assertNull(regex.getFirstMatchResult("", "(\\d)"));
	}
}
