/*
 * Holds every setting for one outgoing HTTP request: target location, method, body encoding type,
 * URL encoding, cookie and redirect flags, timeouts, the header, parameter and upload-file
 * collections, a cookie manager and a list of connection event listeners. Callers fill it through
 * setters and then call validate, which runs the field checks in a fixed order and stops at the
 * first one that fails. The header and parameter collections and the cookie manager start null, so
 * a request built without setting them never validates.
 */
package net.sollatec.mland.common.utils.http;

import java.util.ArrayList;

import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEventListener;

public class HttpRequest {
	private String location = "";

	private String method = "";

	private String enctype = ""; // application/x-www-form-urlencoded,
									// multipart/form-data

	private String urlEncoding = "";

	private boolean cookiesTracing = true;

	private boolean redirectFollow = false;

	/**
	 * Both timeouts start at 20000, and their setters accept any int with no range check.
	 */
	private int connectTimeout = 20000;

	private int readTimeout = 20000;

	/**
	 * Starts empty, and add and remove skip null listeners; setEventListenerList swaps in the
	 * caller's list object wholesale.
	 */
	private ArrayList<HttpConnectorEventListener> eventListenerList = new ArrayList<HttpConnectorEventListener>();

	private HttpRequestProperties httpRequestProperties = null;

	private HttpRequestParamaters httpRequestParamaters = null;

	private HttpRequestUploadFiles httpRequestUploadFiles = null;

	private CookieManager cookiesManager = null;
	
	public HttpRequestUploadFiles getHttpRequestUploadFiles() {
		return this.httpRequestUploadFiles;
	}

	public HttpRequestParamaters getHttpRequestParamaters() {
		return this.httpRequestParamaters;
	}

	public HttpRequestProperties getHttpRequestProperties() {
		return this.httpRequestProperties;
	}

	public String getLocation() {
		return this.location;
	}

	public String getMethod() {
		return this.method;
	}

	public String getEnctype() {
		return this.enctype;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	public boolean isCookiesTracing() {
		return this.cookiesTracing;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public boolean isRedirectFollow() {
		return this.redirectFollow;
	}

	public String getUrlEncoding() {
		return this.urlEncoding;
	}

	public CookieManager getCookiesManager() {
		return this.cookiesManager;
	}

	public void setHttpRequestUploadFiles(
			HttpRequestUploadFiles httpRequestUploadFiles) {
		this.httpRequestUploadFiles = httpRequestUploadFiles;
	}

	public void setHttpRequestParamaters(
			HttpRequestParamaters httpRequestParamaters) {
		this.httpRequestParamaters = httpRequestParamaters;
	}

	public void setHttpRequestProperties(
			HttpRequestProperties httpRequestProperties) {
		this.httpRequestProperties = httpRequestProperties;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	public void setCookiesTracing(boolean cookiesTracing) {
		this.cookiesTracing = cookiesTracing;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setRedirectFollow(boolean redirectFollow) {
		this.redirectFollow = redirectFollow;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setUrlEncoding(String urlEncoding) {
		this.urlEncoding = urlEncoding;
	}

	public void setCookiesManager(CookieManager cookiesManager) {
		this.cookiesManager = cookiesManager;
	}

	/**
	 * Returns true only when location, method and URL encoding are non-empty, the method is one of
	 * the listed verbs, a cookie manager is set, and both the header and parameter collections are
	 * set and report valid. Enctype, timeouts, flags, listeners and upload files take no part in
	 * the result.
	 */
	public boolean validate() {
		if (!validateLocation()) {
			return false;
		} else if (!validateMethod()) {
			return false;
		} else if (!validateUrlEncoding()) {
			return false;
		} else if (!validateCookiesManager()) {
			return false;
		} else if (!validateHttpRequestProperties()) {
			return false;
		} else if (!validateHttpRequestParamaters()) {
			return false;
		}
		return true;
	}

	private boolean validateLocation() {
		if (this.location == null || this.location.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * The check ignores case, so "post" and "Post" both pass. A null or empty method fails before
	 * the verb check, and any verb outside the seven listed, such as PATCH, fails.
	 */
	private boolean validateMethod() {
		if (this.method == null || this.method.equals("")) {
			return false;
		} else if (!(this.method.compareToIgnoreCase("OPTIONS") == 0
				|| this.method.compareToIgnoreCase("GET") == 0
				|| this.method.compareToIgnoreCase("HEAD") == 0
				|| this.method.compareToIgnoreCase("POST") == 0
				|| this.method.compareToIgnoreCase("PUT") == 0
				|| this.method.compareToIgnoreCase("DELETE") == 0 || this.method
				.compareToIgnoreCase("TRACE") == 0)) {
			return false;
		}

		return true;
	}

	/**
	 * Only presence is required; the value is not checked against known charset names here.
	 */
	private boolean validateUrlEncoding() {
		if (this.urlEncoding == null || this.urlEncoding.equals("")) {
			return false;
		}
		return true;
	}

	private boolean validateCookiesManager() {
		if (this.cookiesManager == null) {
			return false;
		}
		return true;
	}

	/**
	 * A null collection fails; otherwise the collection's own validate decides.
	 */
	private boolean validateHttpRequestProperties() {
		if (this.httpRequestProperties == null) {
			return false;
		}
		return this.httpRequestProperties.validate();
	}

	private boolean validateHttpRequestParamaters() {
		if (this.httpRequestParamaters == null) {
			return false;
		}
		return this.httpRequestParamaters.validate();
	}

	/**
	 * The same listener can be added more than once, because duplicates are not checked.
	 */
	public void addEventListener(HttpConnectorEventListener eventListener) {
		if (eventListener != null) {
			eventListenerList.add(eventListener);
		}
	}

	/**
	 * ArrayList.remove(Object) matches by equals and drops only the first occurrence, so a
	 * listener added twice needs two calls.
	 */
	public void delEventListener(HttpConnectorEventListener eventListener) {
		if (eventListener != null) {
			eventListenerList.remove(eventListener);
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it affect this request.
	 */
	public ArrayList<HttpConnectorEventListener> getEventListenerList() {
		return eventListenerList;
	}

	public void setEventListenerList(
			ArrayList<HttpConnectorEventListener> eventListenerList) {
		this.eventListenerList = eventListenerList;
	}
}
