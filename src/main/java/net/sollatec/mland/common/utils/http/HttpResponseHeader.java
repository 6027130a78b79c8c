/*
 * Holds one response header as a key and value; both start as empty strings rather than null.
 */
package net.sollatec.mland.common.utils.http;

/**
 * One response header, kept by HttpResponseHeaders.
 */
public class HttpResponseHeader {
	private String key = "";

	private String value = "";

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
