/*
 * Bundles the outcome of one exchange: the response headers, the content and the cookie manager.
 * All three start null and are filled only by their setters, so each getter returns null until the
 * matching setter has run.
 */
package net.sollatec.mland.common.utils.http;

public class HttpResponse {
	private HttpResponseHeaders httpResponseHeaders = null;

	private HttpResponseContent httpResponseContent = null;
	
	private CookieManager cookiesManager = null;

	public HttpResponseContent getHttpResponseContent() {
		return this.httpResponseContent;
	}

	public HttpResponseHeaders getHttpResponseHeaders() {
		return this.httpResponseHeaders;
	}

	public CookieManager getCookiesManager() {
		return this.cookiesManager;
	}

	public void setHttpResponseContent(HttpResponseContent httpResponseContent) {
		this.httpResponseContent = httpResponseContent;
	}

	public void setHttpResponseHeaders(HttpResponseHeaders httpResponseHeaders) {
		this.httpResponseHeaders = httpResponseHeaders;
	}

	public void setCookiesManager(CookieManager cookiesManager) {
		this.cookiesManager = cookiesManager;
	}
}
