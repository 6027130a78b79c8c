/*
 * Configures LogService from XML params and checks which messages it lets through. It captures
 * standard output to cover level filtering, language filtering and the doSystemOut switch. It also
 * covers handing log4j.* keys on to log4j.
 */
package net.sollatec.mland.common.services;

import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;


import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.Test;

public class LogServiceTest {

	/**
	 * Nests the params under app and LogService, the path the service reads.
	 */
	static LogService build(String params) {
		return LogService.getInstance("app", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xconfiguration name=\"LogService\">" + params
				+ "</xconfiguration></xconfiguration>"));
	}

	@Test
	public void writesOnlyItsLanguageAtOrAboveItsLevel() throws Exception {
		final LogService log = build("<xparam name=\"logLevel\">warn</xparam>"
				+ "<xparam name=\"logLanguage\">en_US</xparam><xparam name=\"doSystemOut\">true</xparam>");
		String out = capture(() -> {
			log.doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "disk low");
			log.doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "too low a level");
			log.doLog(LogService.LOG_TYPE_FATAL, LogService.LOG_LANGUAGE_ZH_CN, "other language");
		});
		// Only the WARN en_US line may pass. It prints as "[ WARN yyyy-MM-dd HH:mm:ss ] message"
		// and ends with a line break.
		assertTrue(out, out.matches("\\[ WARN \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\] disk low\\R"));
	}

	/** The types that reach standard output at the given configured level. */
	static String passing(String level) throws Exception {
		// No logLanguage is set here, yet en_US messages still print.
		final LogService log = build("<xparam name=\"logLevel\">" + level + "</xparam><xparam name=\"doSystemOut\">true</xparam>");
		return capture(() -> {
			// The loop relies on the type constants being consecutive ints from DEBUG up to
			// UNKNOWN.
			for (int type = LogService.LOG_TYPE_DEBUG; type <= LogService.LOG_TYPE_UNKNOWN; type++)
				log.doLog(type, LogService.LOG_LANGUAGE_EN_US, "m");
		}).replaceAll(" [0-9: -]+ \\] m\\R", ",");
	}

	@Test
	public void levelNamesUnknownNameAndWarnDefault() throws Exception {
		// Level names match regardless of case. The unknown name "verbose" lets only UNKNOWN
		// through, and an empty level acts as warn.
		assertEquals("[ DEBUG,[ INFO,[ WARN,[ FATAL,[ UNKNOWN,", passing("DEBUG"));
		assertEquals("[ INFO,[ WARN,[ FATAL,[ UNKNOWN,", passing("info"));
		assertEquals("[ WARN,[ FATAL,[ UNKNOWN,", passing("warn"));
		assertEquals("[ FATAL,[ UNKNOWN,", passing("fatal"));
		assertEquals("[ UNKNOWN,", passing("verbose"));
		assertEquals("[ WARN,[ FATAL,[ UNKNOWN,", passing(""));
	}

	@Test
	public void chineseLanguageAndNoStandardOutputSwitch() throws Exception {
		// With logLanguage zh_CN only zh_CN messages print. "quiet" has no doSystemOut, so even
		// its FATAL message stays off standard output.
		final LogService zh = build("<xparam name=\"logLevel\">debug</xparam><xparam name=\"logLanguage\">zh_CN</xparam><xparam name=\"doSystemOut\">true</xparam>");
		final LogService quiet = build("<xparam name=\"logLevel\">debug</xparam>");
		String out = capture(() -> {
			zh.doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "\u4e2d\u6587");
			zh.doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "english");
			quiet.doLog(LogService.LOG_TYPE_FATAL, LogService.LOG_LANGUAGE_EN_US, "quiet");
		});
		assertTrue(out, out.matches("\\[ INFO [0-9: -]+ \\] \u4e2d\u6587\\R"));
	}

	@Test
	public void log4jKeysConfigureLog4j() throws Exception {
		java.io.File file = java.io.File.createTempFile("log4j", ".log");
		file.deleteOnExit();
		// Keys starting with log4j. configure log4j. Here a FileAppender with SimpleLayout writes
		// "LEVEL - message" to the temp file.
		LogService log = build("<xparam name=\"logLevel\">info</xparam>"
				+ "<xparam name=\"log4j.rootLogger\">INFO, F</xparam>"
				+ "<xparam name=\"log4j.appender.F\">org.apache.log4j.FileAppender</xparam>"
				+ "<xparam name=\"log4j.appender.F.File\">" + file.getPath() + "</xparam>"
				+ "<xparam name=\"log4j.appender.F.layout\">org.apache.log4j.SimpleLayout</xparam>");
		log.doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "to the file");
		// Resetting closes the file appender, so the text is flushed before it is read and later
		// tests do not write into the file.
		org.apache.log4j.LogManager.resetConfiguration();
		String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		assertEquals("WARN - to the file", text.trim());
	}
}
