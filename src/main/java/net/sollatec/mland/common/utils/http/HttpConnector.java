package net.sollatec.mland.common.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEvent;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEventListener;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorMonitor;

/*
 * HttpConnector
 *  HTTP client supporting form posts, multipart/form-data file uploads,
 *  cookie tracing, redirect following and connection event monitoring.
 */
public class HttpConnector {
	/**
	 * currentLocation
	 */
	public String currentLocation = "";

	/**
	 * homeLocation
	 */
	public String homeLocation = "";

	/*
	 * httpConnectorMonitor
	 */
	private HttpConnectorMonitor httpConnectorMonitor = new HttpConnectorMonitor();

	/**
	 * Constructor
	 */
	public HttpConnector() {

	}
	
	/**
	 * startMonitor
	 */
	public void startMonitor(){
        //httpConnectorMonitor thread state check
		if(httpConnectorMonitor.getState()==HttpConnectorMonitor.STATE_STOP){
			// A new monitor thread is started only when the monitor reports STATE_STOP. The signal is
			// set before start(), so it is already in place when the thread begins running.
			httpConnectorMonitor.setSignal(HttpConnectorMonitor.SIGNAL_START);
			Thread thread=new Thread(httpConnectorMonitor);   
	        thread.start();
	        // Waits until the monitor runs, so a request sent right away reports its progress.
	        while(httpConnectorMonitor.getState()==HttpConnectorMonitor.STATE_STOP){
	        	try {
	        		Thread.sleep(10);
	        	} catch (InterruptedException e) {
	        		e.printStackTrace();
	        	}
	        }
	    }else if((httpConnectorMonitor.getState())==HttpConnectorMonitor.STATE_PAUSE){
	    	// In STATE_PAUSE no second thread is created; the monitor only gets SIGNAL_START
	    	// again.
	    	httpConnectorMonitor.setSignal(HttpConnectorMonitor.SIGNAL_START);
	    }
	}
	
	/**
	 * stopMonitor
	 */
	public void stopMonitor(){
		httpConnectorMonitor.setSignal(HttpConnectorMonitor.SIGNAL_STOP);
		int count=0;
		while(true){
			if((httpConnectorMonitor.getState())!=HttpConnectorMonitor.STATE_STOP)
			{
				// count is tested before it is incremented, so up to six one-second sleeps run
				// (count 0 to 5) and the loop gives up at count 6. The method then returns even if
				// the monitor never reached STATE_STOP.
				if((count++)>5)
				{
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
	}
	
	/**
	 * getCurrentLocation
	 * @return
	 */
	public String getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * setCurrentLocation
	 * @param currentLocation
	 */
	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * getHomeLocation
	 * @return
	 */
	public String getHomeLocation() {
		return homeLocation;
	}

	/**
	 * setHomeLocation
	 * @param homeLocation
	 */
	public void setHomeLocation(String homeLocation) {
		this.homeLocation = homeLocation;
	}

	/**
	 * normalizeLocation
	 * @param location
	 * @return
	 */
	public String normalizeLocation(String location) {
		if (location.toLowerCase().startsWith("http://")) {
			/* update current page refence url, and home location refence url for other pages in this site */
			currentLocation = location;
			homeLocation = this
					.matchResult(location, "(http://[^/]+)");
			// matchResult gives null when nothing matches. Home is kept non-null because later
			// branches call compareTo on it, which throws on a null argument.
			homeLocation = (homeLocation == null ? "" : homeLocation);
			return location;
		} else if (location.matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
			/* an absolute url of another scheme, such as https, is not resolved against this site */
			return location;
		} else if (location.startsWith("/")) {
			/* location startsWith "/" */
			/* if getted home location refence url, merge them */
			if (homeLocation != null && homeLocation.startsWith("http://")) {
				currentLocation = homeLocation + location;
				return currentLocation;
			}
		} else if (location.startsWith("./") || location.startsWith("../")) {
			/* location startsWith "./" */
			if (currentLocation != null
					&& currentLocation.startsWith("http://")
					&& currentLocation.compareTo(homeLocation) != 0) {
				/* if getted refence current location, prepare to merge them */
				String tmpLocation = location;
				while (tmpLocation.startsWith("./")
						|| tmpLocation.startsWith("../")) {

						/* current location url equal home location url */
						if (currentLocation.compareTo(homeLocation) == 0) {
							// Walking up stops at the site root and returns null. currentLocation
							// keeps whatever segments were already removed.
							return null;
						}

						if (tmpLocation.startsWith("./")) {
							int n = currentLocation.lastIndexOf("/");
							if (n == -1) {
								return null;
							}
							currentLocation = currentLocation.substring(0, n);
							tmpLocation = tmpLocation.substring(2,
									tmpLocation.length());
						} else if (tmpLocation.startsWith("../")) {
							/* current location levle N-1 */
							int n = currentLocation.lastIndexOf("/");
							if (n == -1) {
								return null;
							}
							currentLocation = currentLocation.substring(0, n);

							/* current location url equal home location url */
							if (currentLocation.compareTo(homeLocation) == 0) {
								return null;
							}

							/* current location level N-2 */
							n = currentLocation.lastIndexOf("/");
							if (n == -1) {
								return null;
							}
							currentLocation = currentLocation.substring(0, n);

							tmpLocation = tmpLocation.substring(3,
									tmpLocation.length());
						}

				}
				// The result becomes currentLocation, so the next relative location resolves
				// against it.
				currentLocation = currentLocation + "/" + tmpLocation;
				return currentLocation;
			}
		} else {
			/* refence homelocation refence url for other pages in this site */
			String tmpLocation = location;
			homeLocation = (homeLocation == null ? "" : homeLocation);
			if (currentLocation.compareTo(homeLocation) == 0) {
				/* at the site root the location is taken from the root */
				currentLocation = homeLocation + "/" + tmpLocation;
				return currentLocation;
			}
			int n = currentLocation.lastIndexOf("/");
			if (n == -1) {
				return null;
			} else {
				currentLocation = currentLocation.substring(0, n);
				currentLocation = currentLocation + "/" + tmpLocation;
				return currentLocation;
			}
		}
		return null;
	}

	/**
	 * matchResult
	 * @param TargetString source string.
	 * @param PatternString pattern string.
	 * @return first captured group, or null if nothing matched
	 */
	public String matchResult(String TargetString, String PatternString) {
		/* do not match null */
		if (TargetString == null || PatternString == null) {
			return null;
		}
		/* do not match empty string */
		if (TargetString.equals("") && !PatternString.equals("")) {
			return null;
		}
		/* empty pattern returns the whole string */
		if (!TargetString.equals("") && PatternString.equals("")) {
			return TargetString;
		}
		/* case insensitive match */
		Pattern pattern = Pattern.compile(PatternString,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(TargetString);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * connect
	 * @param httpRequest httpRequest
	 * @return HttpResponse
	 */
	public HttpResponse connect(HttpRequest httpRequest) {
		
		/* http client connector:
		 * fetch connection parameter or properties
		 * connect and get response
		 */
		
		/* http client connector:
		 * check httpRequest
		 * get connection parameter or properties
		 */
		if(httpRequest== null){
			return null;
		}
		if(httpRequest.validate()==false){
			return null;
		}
		if(httpRequest.getEventListenerList()!=null && (httpRequest.getEventListenerList().isEmpty()==false)){
			for(int i=0;i<httpRequest.getEventListenerList().size();i++){
				// Listeners go into the monitor shared by every call on this connector, and
				// nothing here removes them.
				this.httpConnectorMonitor.addEventListener(httpRequest.getEventListenerList().get(i));
			}
		}
		
		/* http client connector:
		 * create http client response object
		 */
		HttpResponse httpResponse = new HttpResponse();

		/*
		 * http client connector:
		 * create http client response header object for storage http response
		 * headers
		 */
		HttpResponseHeaders httpResponseHeaders = new HttpResponseHeaders();

		/*
		 * http client connector:
		 * create http client response content object for storage http response
		 * content
		 */
		HttpResponseContent httpResponseContent = new HttpResponseContent();

		try {
			String Location = "";
			
			Location = httpRequest.getLocation();
			
			Location = normalizeLocation(Location);

			if (Location == null || Location.equals("") || !Location.startsWith("http://")) {
				// The failure event is raised only while the monitor is in STATE_RUNNING; the caller
				// just gets null.
				if (httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING) {
					HttpConnectorEvent httpConnectorEvent = new HttpConnectorEvent();
					httpConnectorEvent.setEventType(0);
					httpConnectorEvent.setExceptionCode(0);
					httpConnectorEvent.setExceptionMessage("Unknown url : [" + Location + "]");
					httpConnectorMonitor.createEvent(httpConnectorEvent);
				}
				return null;
			}

			/* get request velues */
			String method = httpRequest.getMethod();
			String enctype = httpRequest.getEnctype();
			String urlEncoding = httpRequest.getUrlEncoding();
			int connectTimeout = httpRequest.getConnectTimeout();
			int readTimeout = httpRequest.getReadTimeout();
			boolean isCookiesTracing = httpRequest.isCookiesTracing();
			boolean isRedirectFollowed = httpRequest.isRedirectFollow();
			HttpRequestProperties httpRequestProperties = httpRequest.getHttpRequestProperties();
			HttpRequestParamaters httpRequestParamaters = httpRequest.getHttpRequestParamaters();
			HttpRequestUploadFiles httpRequestUploadFiles = httpRequest.getHttpRequestUploadFiles();
			CookieManager cookieManager = httpRequest.getCookiesManager();
			/* URLEncoder encode */
			URLEncoder.encode(Location, urlEncoding);

			/* open connection */
			URL url = new URL(Location);
			HttpURLConnection urlconnection = (HttpURLConnection) url
					.openConnection();
			urlconnection.setConnectTimeout(connectTimeout);
			urlconnection.setReadTimeout(readTimeout);
			urlconnection.setDoInput(true);
			urlconnection.setDoOutput(true);
			urlconnection.setRequestMethod(method);
			urlconnection.setInstanceFollowRedirects(isRedirectFollowed);
            // This static setter changes the default for every HttpURLConnection created
            // afterwards in the JVM, not only this one.
            HttpURLConnection.setFollowRedirects(isRedirectFollowed);
			/* if tracing cookies */
			if (isCookiesTracing) {
				// Cookies must be attached before the request is sent. cookieManager must be
				// non-null whenever tracing is on.
				cookieManager.setCookies(urlconnection);
			}

			/* request must be post */
			if (method.compareToIgnoreCase (HttpProtocolInterface.HTTP_HEADER_REQUEST_METHOD_POST)== 0) {

				// Without valid upload files the form-encoded path is used, even when the caller
				// asked for multipart.
				if (httpRequestUploadFiles == null || (httpRequestUploadFiles.validate() == false)) {
					enctype = "";
				}
				
				/* request content is not multipart/form-data */
				if (enctype.equalsIgnoreCase(HttpProtocolInterface.HTTP_ENCTYPE_MULTIPART_FORMDATA)==false) {
					/* set request properties */
					httpRequestProperties.setHttpRequestProperties(urlconnection);

					String paramatersString = "";

					/* write paramaters */
					OutputStreamWriter outputStreamWrite = new OutputStreamWriter(urlconnection.getOutputStream(), urlEncoding);
					
					/* get complete http request paramaters string */
					paramatersString = httpRequestParamaters.getHttpRequestParamaterString(urlEncoding);
					
					/* write to http request output stream */
					outputStreamWrite.write(paramatersString);
					outputStreamWrite.flush();
					outputStreamWrite.close();

				} else {

					/* add paramaters */
					ArrayList<HttpRequestParamater> httpRequestParamaterList = httpRequestParamaters.getHttpRequestParamaterList();
					// The whole body is buffered in memory so Content-Length is known before
					// anything is sent.
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

					String BOUNDARY = "---------------------------7d4a6d158c9";
					StringBuffer paramatersString = new StringBuffer();

					/* fill parameters */
					if (httpRequestParamaterList != null) {
						HttpRequestParamater httpRequestParamater = null;
						for (int i = 0; i < httpRequestParamaterList.size(); i++) {
							httpRequestParamater = httpRequestParamaterList.get(i);
							paramatersString = paramatersString.append("--");
							paramatersString = paramatersString.append(BOUNDARY);
							paramatersString = paramatersString.append("\r\n");
							paramatersString = paramatersString.append("Content-Disposition: form-data; name=\"" + httpRequestParamater.getKey() + "\"" + "\r\n\r\n");
							// A multipart value is sent as it is, in urlEncoding.
							paramatersString = paramatersString.append(httpRequestParamater.getValue());
							paramatersString = paramatersString.append("\r\n");
						} // for end
					}

					/* write to byte array stream */
					byteArrayOutputStream.write(paramatersString.toString().getBytes(urlEncoding));

					/* add files */
					String inputName = "";
					String fileName = "";
					byte[] fileBytes = null;

					/* get files */
					ArrayList<HttpRequestUploadFile> uploadFileList = httpRequestUploadFiles.getUploadFileList();

					/* write to byte array stream */
					if (uploadFileList != null) {
						for (int i = 0; i < uploadFileList.size(); i++) {
							// Files whose validate() fails are left out without any event.
							if (uploadFileList.get(i).validate()) {
								inputName = uploadFileList.get(i).getInputName();
								fileName = uploadFileList.get(i).getFileName();
								fileBytes = uploadFileList.get(i).getFileBytes();
								paramatersString = new StringBuffer();
								paramatersString = paramatersString.append("--");
								paramatersString = paramatersString.append(BOUNDARY);
								paramatersString = paramatersString.append("\r\n");
								paramatersString = paramatersString.append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + fileName + "\"" + "\r\n");
								paramatersString = paramatersString.append("Content-Type: " + "application/octet-stream" + "\r\n\r\n");
								byteArrayOutputStream.write(paramatersString.toString().getBytes());
								byteArrayOutputStream.write(fileBytes);
								byteArrayOutputStream.write("\r\n".getBytes());
							}
						}// for end
					}
					// the closing boundary ends the body once, after the last part
					byteArrayOutputStream.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());

					/* write byte array stream */
					byte[] streamBytes = byteArrayOutputStream.toByteArray();

					/* write content type */
					urlconnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

					/* write content length */
					urlconnection.setRequestProperty("Content-Length", String.valueOf(streamBytes.length));

					/* set request properties */
					httpRequestProperties.setHttpRequestProperties(urlconnection);

					/* write to http request output stream */
					OutputStream outputStream = urlconnection .getOutputStream();
					outputStream.write(streamBytes);
					outputStream.flush();
					outputStream.close();
				}

			} else {

				/* set request properties */
				httpRequestProperties.setHttpRequestProperties(urlconnection);

				/* send request */
				urlconnection.connect();
			}

			/* store cookies from response */
			if (isCookiesTracing) {
				// Cookies are stored from the response headers, which are read here after the
				// request went out.
				cookieManager.storeCookies(urlconnection);
			}

			/* set http response headers */
			httpResponseHeaders.setHttpResponseCode(urlconnection);
			httpResponseHeaders.setHttpResponseMessage(urlconnection);
			httpResponseHeaders.setHttpResponseHeaders(urlconnection);

			/* set http client response cookie and headers */
			httpResponse.setCookiesManager(cookieManager);
			httpResponse.setHttpResponseHeaders(httpResponseHeaders);
			
			/* set HttpConnectorMonitor to HttpResponseContent */
			if(httpConnectorMonitor!=null && httpConnectorMonitor.getState() == HttpConnectorMonitor.STATE_RUNNING){
				// Content gets the monitor only in STATE_RUNNING, so reading progress is reported only
				// then.
				httpResponseContent.setHttpConnectorMonitor(this.httpConnectorMonitor);
			}
			
			/* set http response content */
			httpResponseContent.setHttpResponseContent(urlconnection,httpResponseHeaders);
			httpResponse.setHttpResponseContent(httpResponseContent);

			/* disconnect */
			urlconnection.disconnect();

			// The follow-up request keeps the timeouts, encoding and cookie manager, but carries
			// no parameters or caller properties. It is sent with redirects off, so only one extra
			// hop is made: as GET after 302 and 303, as POST otherwise.
			if (isRedirectFollowed) {
				/* follow 3xx redirects */
				switch (httpResponse.getHttpResponseHeaders().getHttpResponseCode()) {
				case HttpProtocolInterface.HTTP_STATUS_CODE_300:
				case HttpProtocolInterface.HTTP_STATUS_CODE_301:
				case HttpProtocolInterface.HTTP_STATUS_CODE_302:
				case HttpProtocolInterface.HTTP_STATUS_CODE_303:
				case HttpProtocolInterface.HTTP_STATUS_CODE_304:
				case HttpProtocolInterface.HTTP_STATUS_CODE_305:
				case HttpProtocolInterface.HTTP_STATUS_CODE_307:
					HttpRequest httpRequest302 = new HttpRequest();
					HttpRequestParamaters httpRequestParamaters302 = new HttpRequestParamaters();
					HttpRequestProperties httpRequestProperties302 = new HttpRequestProperties();
					String location302 = httpResponseHeaders.getHttpResponseHeaderValue(HttpProtocolInterface.HTTP_HEADER_RESPONSE_FIELD_KEY_LOCATION);
					if (location302 == null || location302.equals("")) {
						// An empty Location keeps the 3xx response as the result.
						break;
					} else {
						/* resolve redirect location against the current location */
						location302 = normalizeLocation(location302);
						if (location302 == null || location302.equals("")	|| !location302.startsWith("http://")) {
							// An unresolvable target discards the 3xx response and returns null.
							return null;
						} else {
							httpRequest302.setConnectTimeout(connectTimeout);
							httpRequest302.setReadTimeout(readTimeout);
							httpRequest302.setCookiesTracing(true);
							httpRequest302.setRedirectFollow(false);
							httpRequest302.setCookiesManager(cookieManager);
							httpRequest302.setLocation(location302);
							int code302 = httpResponse.getHttpResponseHeaders().getHttpResponseCode();
							httpRequest302.setMethod((code302 == HttpProtocolInterface.HTTP_STATUS_CODE_302 || code302 == HttpProtocolInterface.HTTP_STATUS_CODE_303) ? "GET" : "POST");
							httpRequest302.setUrlEncoding(urlEncoding);
							httpRequest302.setHttpRequestProperties(httpRequestProperties302);
							httpRequest302.setHttpRequestParamaters(httpRequestParamaters302);
							httpResponse = connect(httpRequest302);
							break;
						}
					}
				}
			}

			/* http connect end, return response */
			return httpResponse;

		} catch (MalformedURLException mue) {
			
			// Every failure is printed and turned into null, so callers cannot tell a bad URL from
			// an I/O error.
			mue.printStackTrace();
			return null;
			
		} catch (IOException ioe) {

			ioe.printStackTrace();
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
	}
}
