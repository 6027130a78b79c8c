package net.sollatec.mland.common.utils.http;

import java.io.UnsupportedEncodingException;

/**
 * Character set conversion of decoded text.
 */
public class CharsetConvertor {

	/**
	 * Returns the text as it reads once encoded to UTF-8 bytes and decoded from them again. A
	 * null text stays null.
	 */
	public static String gbToUtf8(String text) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		return new String(text.getBytes("UTF-8"), "UTF-8");
	}
}
