/*
 * Holds one request header as a property name and value; both start as empty strings, so unset
 * fields never read null.
 */
package net.sollatec.mland.common.utils.http;

/**
 * One request header, kept by HttpRequestProperties.
 */
public class HttpRequestProperty {
	private String property = "";

	private String value = "";

	public String getProperty() {
		return this.property;
	}

	public String getValue() {
		return this.value;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
