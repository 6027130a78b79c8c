/*
 * Holds one request parameter as a key and value pair; both start as empty strings, not null.
 */
package net.sollatec.mland.common.utils.http;

/**
 * One request parameter, kept by HttpRequestParamaters.
 */
public class HttpRequestParamater {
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
