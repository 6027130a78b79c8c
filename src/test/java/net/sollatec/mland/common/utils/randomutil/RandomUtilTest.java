/*
 * Checks the digit layout of RandomUtil's stamps and sequences: a date formatted by the given
 * pattern, or 14 digits when the pattern is empty, followed by a random number as wide as the
 * limit's digit count.
 */
package net.sollatec.mland.common.utils.randomutil;

import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sollatec.mland.common.utils.date.DateUtil;

import org.junit.Test;

public class RandomUtilTest {

	RandomUtil random = new RandomUtil();

	@Test
	public void stampsHaveTheFormatAndPaddingAskedFor() {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String stamp = random.getTimeStamp("yyyyMMdd", 500);
		// A limit of 500 has three digits, so the 8 date digits are followed by three digits below
		// 500.
		assertTrue(stamp, stamp.matches(day + "\\d{3}") && Integer.parseInt(stamp.substring(8)) < 500);
		assertTrue(random.getTimeStamp("", 9999).matches("\\d{14}\\d{4}"));
		assertTrue(random.getRandomNumber(99999).matches("\\d{5}"));
		assertEquals(18, String.valueOf(random.getTimeSequence(0)).length());
		assertTrue(new DateUtil().getRandomDateTimeStamp(9999).matches("\\d{18}"));
		// stamps count hours from 0 to 23
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
		// The hour is taken both before and after, so the check holds even if an hour boundary
		// falls between; matching HH shows a 24-hour clock.
		String before = hour.format(new Date());
		String stamped = random.getTimeStamp("", 9999), sequence = String.valueOf(random.getTimeSequence(0));
		String after = hour.format(new Date());
		assertTrue(stamped, stamped.startsWith(before) || stamped.startsWith(after));
		assertTrue(sequence, sequence.startsWith(before) || sequence.startsWith(after));
		// The deprecated Date constructor counts years from 1900 and months from 0, and hh is a
		// 12-hour field, so hour 13 prints as 01.
		assertEquals("2024-03-05 01:02:03", new DateUtil().getDateString(new Date(124, 2, 5, 13, 2, 3), "yyyy-MM-dd hh:mm:ss"));
	}

	@Test
	public void mainPrintsATimeSequence() throws Exception {
		String printed = capture(() -> RandomUtil.main(new String[0]));
		assertTrue(printed, printed.matches("Time sequence : \\d{18}\\R"));
	}
}
