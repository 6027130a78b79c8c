/*
 * Manages the request header list for an HttpURLConnection, with header names kept unique when
 * compared ignoring case. The list is seeded with five default headers on construction and again
 * after reset. setHttpRequestProperties copies each usable entry onto a connection, and
 * getsetHttpRequestPropertiesAsString renders the same entries as text. Both skip null entries,
 * null or empty names, and null values, and validate accepts any state.
 */
package net.sollatec.mland.common.utils.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpRequestProperties {
	private final static String RequestProperty_UserAgent_Value = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.7) Gecko/20070914 Firefox/2.0.0.7";
	private final static String RequestProperty_KeepAlive_Value = "300";
	private final static String RequestProperty_Referer_Value = "http://www.sample-site.example";
	private final static String RequestProperty_Accept_Value = "text/xml,application/xml,application/xhtml+xml,text/html, text/plain,image/png,*/*";
	private final static String RequestProperty_AcceptLanguage_Value = "zh-cn";
	private final static String RequestProperty_AcceptCharset_Value = "gb2312,utf-8";

	/**
	 * A raw list that holds HttpRequestProperty objects, which are cast as they are read.
	 */
	private ArrayList httpRequestProperties = new ArrayList();

	/**
	 * A new object already holds the five default headers, not an empty list.
	 */
	public HttpRequestProperties() {
		this.addDefaultHttpRequestProperties();
	}

	/**
	 * A null or empty name is dropped silently. Since the defaults are already present, adding
	 * "user-agent" replaces the default User-Agent value instead of creating a second header.
	 */
	public void addHttpRequestProperty(String property, String value) {
		if (property == null || property.equals("")) {
			return;
		}
		// an existing property (compared case-insensitively) gets its value replaced
		boolean flag = false;
		HttpRequestProperty tempRequestProperty = null;
		Iterator iterator = this.httpRequestProperties.iterator();
		while (iterator.hasNext()) {
			tempRequestProperty = (HttpRequestProperty) iterator.next();
			if (tempRequestProperty == null) {
				continue;
			} else if (tempRequestProperty.getProperty() == null) {
				continue;
			} else if (tempRequestProperty.getProperty().compareToIgnoreCase(
					property) == 0) {
				tempRequestProperty.setValue(value);
				flag = true;
				break;
			}
		}
		if (!flag) {
			HttpRequestProperty requestProperty = new HttpRequestProperty();
			requestProperty.setProperty(property);
			requestProperty.setValue(value);
			this.httpRequestProperties.add(requestProperty);
		}
	}

	/**
	 * The break is required because removing from the list while iterating would make the next
	 * iterator step throw ConcurrentModificationException; at most one match is removed.
	 */
	public void removeHttpRequestProperty(String property) {
		HttpRequestProperty tempRequestProperty = null;
		Iterator iterator = this.httpRequestProperties.iterator();
		while (iterator.hasNext()) {
			tempRequestProperty = (HttpRequestProperty) iterator.next();
			if (tempRequestProperty == null) {
				continue;
			} else if (tempRequestProperty.getProperty() == null) {
				continue;
			} else if (tempRequestProperty.getProperty().compareToIgnoreCase(
					property) == 0) {
				this.httpRequestProperties.remove(tempRequestProperty);
				break;
			}
		}
	}

	public void addHttpRequestProperty(HttpRequestProperty requestProperty) {
		if (requestProperty == null) {
			return;
		}
		this.addHttpRequestProperty(requestProperty.getProperty(),
				requestProperty.getValue());
	}

	/**
	 * This matches by equals on the object itself, unlike the name-based overload.
	 */
	public void removeHttpRequestProperty(HttpRequestProperty requestProperty) {
		if (requestProperty == null) {
			return;
		}
		this.httpRequestProperties.remove(requestProperty);
	}

	/**
	 * Reset does not leave the list empty: it clears it and then re-adds the defaults.
	 */
	public void resetHttpRequestProperties() {
		this.httpRequestProperties.clear();
		this.addDefaultHttpRequestProperties();
	}

	/**
	 * Both call sites run on an empty list, so each name is appended as a new entry, and this
	 * order fixes the order in which headers are applied and rendered.
	 */
	private void addDefaultHttpRequestProperties() {
		this.addHttpRequestProperty("User-Agent",
				RequestProperty_UserAgent_Value);
		this.addHttpRequestProperty("Keep-alive",
				RequestProperty_KeepAlive_Value);
		this.addHttpRequestProperty("Accept", RequestProperty_Accept_Value);
		this.addHttpRequestProperty("Accept-Language",
				RequestProperty_AcceptLanguage_Value);
		this.addHttpRequestProperty("Accept-Charset",
				RequestProperty_AcceptCharset_Value);
	}

	/**
	 * A null connection or an empty list does nothing. addRequestProperty appends rather than
	 * overwrites, so a value already set on the connection under the same name stays beside this
	 * one. The connection must not be connected yet, or addRequestProperty throws
	 * IllegalStateException.
	 */
	public void setHttpRequestProperties(HttpURLConnection httpURLConnection) {
		if (httpURLConnection == null) {
			return;
		}
		if (this.httpRequestProperties == null
				|| this.httpRequestProperties.isEmpty()) {
			return;
		}
		HttpRequestProperty httpRequestProperty = null;
		Iterator iterator = this.httpRequestProperties.iterator();
		String property = "";
		String value = "";
		while (iterator.hasNext()) {
			httpRequestProperty = (HttpRequestProperty) iterator.next();
			if (httpRequestProperty == null) {
				continue;
			} else if (httpRequestProperty.getProperty() == null) {
				continue;
			} else if (httpRequestProperty.getValue() == null) {
				continue;
			} else if (httpRequestProperty.getProperty().equals("")) {
				continue;
			} else {
				property = httpRequestProperty.getProperty();
				value = httpRequestProperty.getValue();
				httpURLConnection.addRequestProperty(property, value);
			}
		}
	}

	/**
	 * Each header goes out as CRLF followed by "name:value", with no space after the colon and no
	 * trailing CRLF. For example, Accept=text/html and X=1 give "\r\nAccept:text/html\r\nX:1". An
	 * empty list gives an empty buffer.
	 */
	public StringBuffer getsetHttpRequestPropertiesAsString() {
		if (this.httpRequestProperties == null
				|| this.httpRequestProperties.isEmpty()) {
			return new StringBuffer();
		}
		StringBuffer tempBuffer = new StringBuffer();

		HttpRequestProperty httpRequestProperty = null;
		Iterator iterator = this.httpRequestProperties.iterator();
		String property = "";
		String value = "";
		while (iterator.hasNext()) {
			httpRequestProperty = (HttpRequestProperty) iterator.next();
			if (httpRequestProperty == null) {
				continue;
			} else if (httpRequestProperty.getProperty() == null) {
				continue;
			} else if (httpRequestProperty.getValue() == null) {
				continue;
			} else if (httpRequestProperty.getProperty().equals("")) {
				continue;
			} else {
				property = httpRequestProperty.getProperty();
				value = httpRequestProperty.getValue();
				tempBuffer.append("\r\n");
				tempBuffer.append(property);
				tempBuffer.append(":");
				tempBuffer.append(value);
			}
		}
		return tempBuffer;
	}

	public boolean validate() {
		return true;
	}
}
