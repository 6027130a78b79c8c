package net.sollatec.mland.common.utils.http.htmlparser;

import org.apache.xerces.xni.parser.XMLParseException;

/**
 * This interface represents the basic mechanism for reporting errors.
 */
public interface HTMLErrorReporter {

	/**
	 * Gets a message and formats it with the given arguments.
	 *
	 * @param key The key for a localized message.
	 * @param arguments The list of arguments.
	 */
	String formatMessage(String key, Object[] arguments);

	/**
	 * Reports a warning.
	 *
	 * @param key The key for a localized message.
	 * @param arguments The list of arguments.
	 */
	void reportWarning(String key, Object[] arguments) throws XMLParseException;

	/**
	 * Reports an error.
	 *
	 * @param key The key for a localized message.
	 * @param arguments The list of arguments.
	 */
	void reportError(String key, Object[] arguments)
		throws XMLParseException;

} // interface HTMLErrorReporter
