/*
 * Keeps an ordered list of request parameters whose keys are unique when compared ignoring case,
 * and renders them as an "&"-joined key=value string with URL-encoded values. Because adding a
 * known key overwrites that entry in place, each key keeps the position of its first insertion.
 * validate accepts any state.
 */
package net.sollatec.mland.common.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpRequestParamaters {
	private ArrayList<HttpRequestParamater> httpRequestParamaters = new ArrayList<HttpRequestParamater>();

	/**
	 * A null or empty key is dropped silently. A null value is stored, but
	 * getHttpRequestParamaterString skips it later.
	 */
	public void addHttpRequestParamater(String key, String value) {
		if (key == null || key.equals("")) {
			return;
		}
		// an existing key (compared case-insensitively) gets its value replaced
		boolean flag = false;
		HttpRequestParamater tempRequestParamater = null;
		Iterator iterator = this.httpRequestParamaters.iterator();
		while (iterator.hasNext()) {
			tempRequestParamater = (HttpRequestParamater) iterator.next();
			if (tempRequestParamater == null) {
				continue;
			} else if (tempRequestParamater.getKey().compareToIgnoreCase(key) == 0) {
				tempRequestParamater.setValue(value);
				flag = true;
				break;
			}
		}
		if (!flag) {
			HttpRequestParamater requestParamater = new HttpRequestParamater();
			requestParamater.setKey(key);
			requestParamater.setValue(value);
			this.httpRequestParamaters.add(requestParamater);
		}
	}

	/**
	 * The object passed in is not stored; only its key and value are copied into a new or existing
	 * entry, so duplicate handling matches the key-based overload.
	 */
	public void addHttpRequestParamater(
			HttpRequestParamater httpRequestParamater) {
		if (httpRequestParamater == null) {
			return;
		}
		this.addHttpRequestParamater(httpRequestParamater.getKey(),
				httpRequestParamater.getValue());
	}

	/**
	 * Removes at most the first entry whose key matches ignoring case. The break is required
	 * because the list has just been changed under the live iterator, and another next() would
	 * throw ConcurrentModificationException.
	 */
	public void removeHttpRequestParamater(String key) {
		HttpRequestParamater tempRequestParamater = null;
		Iterator iterator = this.httpRequestParamaters.iterator();
		while (iterator.hasNext()) {
			tempRequestParamater = (HttpRequestParamater) iterator.next();
			if (tempRequestParamater == null) {
				continue;
			} else if (tempRequestParamater.getKey() == null) {
				continue;
			} else if (tempRequestParamater.getKey()
					.compareToIgnoreCase(key) == 0) {
				this.httpRequestParamaters.remove(tempRequestParamater);
				break;
			}
		}
	}

	/**
	 * Unlike the key-based overload, this matches by equals on the object itself.
	 */
	public void removeHttpRequestParamater(
			HttpRequestParamater httpRequestParamater) {
		if (httpRequestParamater == null) {
			return;
		}
		this.httpRequestParamaters.remove(httpRequestParamater);
	}

	public void resetHttpRequestParamater() {
		this.httpRequestParamaters.clear();
	}

	public ArrayList<HttpRequestParamater> getHttpRequestParamaterList() {
		return this.httpRequestParamaters;
	}

	/**
	 * An empty list gives "". Keys are written as they are and only values pass through
	 * URLEncoder. For example, (a,"x y"), (b,null), (c,"1&2") with "UTF-8" give "a=x+y&c=1%262".
	 * If the encoding name is unsupported, the raw value is written instead.
	 */
	public String getHttpRequestParamaterString(String encoding) {
		if (this.httpRequestParamaters == null
				|| this.httpRequestParamaters.isEmpty()) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		HttpRequestParamater requestParamater = null;
		String key = "";
		Iterator iterator = this.httpRequestParamaters.iterator();
		while (iterator.hasNext()) {
			requestParamater = (HttpRequestParamater) iterator.next();
			if (requestParamater == null) {
				continue;
			} else {
				key = requestParamater.getKey();
				String value = requestParamater.getValue();
				if (key == null || key.equals("")) {
					continue;
				}
				if (value == null) {
					continue;
				} else {
					// The separator goes in only once something is already in the buffer, so the
					// result never starts with "&" even when earlier entries were skipped.
					if (buffer.length() > 0) {
						buffer.append("&");
					}
					buffer.append(key);
					buffer.append("=");
					try {
						buffer.append(URLEncoder.encode(value, encoding));
					} catch (UnsupportedEncodingException e) {
						buffer.append(value);
					}
				}
			}
		}
		return buffer.toString();
	}

	public boolean validate() {
		return true;
	}
}
