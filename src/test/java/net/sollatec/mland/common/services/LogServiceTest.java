package net.sollatec.mland.common.services;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.Test;

public class LogServiceTest {

	static LogService build(String params) {
		return LogService.getInstance("app", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xconfiguration name=\"LogService\">" + params
				+ "</xconfiguration></xconfiguration>"));
	}

	static String capture(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void writesOnlyItsLanguageAtOrAboveItsLevel() {
		final LogService log = build("<xparam name=\"logLevel\">warn</xparam>"
				+ "<xparam name=\"logLanguage\">en_US</xparam><xparam name=\"doSystemOut\">true</xparam>");
		String out = capture(new Runnable() {
			public void run() {
				log.doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "disk low");
				log.doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "too low a level");
				log.doLog(LogService.LOG_TYPE_FATAL, LogService.LOG_LANGUAGE_ZH_CN, "other language");
			}
		});
		assertTrue(out, out.matches("\\[ WARN \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\] disk low\\R"));
	}
}
