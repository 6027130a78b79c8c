/*
 * Sends HTTP requests through an HttpConnector and turns the replies into text or into a list of
 * strings that the response content calls its skeleton; it can also build that list from a local
 * HTML file. Each request method fills a new HttpRequest with 20-second timeouts, cookie tracing
 * and a new CookieManager, then hands it to the connector and reads the HttpResponseContent it
 * returns. The class also implements the connector event listener, so main can register an
 * instance on the request and print progress while a download runs. To get those events, the
 * connector's monitor is started before connect and stopped after the content has been read.
 */
package net.sollatec.mland.common.utils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.sollatec.mland.common.utils.file.FileUtil;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEvent;
import net.sollatec.mland.common.utils.http.monitor.HttpConnectorEventListener;

public class HttpUtils implements HttpConnectorEventListener{
	
	/**
	 * Posts a multipart form with one text field and no files, then decodes the reply by its
	 * simple content type; it returns null when the connector returns null or the charset
	 * conversion fails, and "" for types other than html and xml.
	 */
	public String httpConnection(HttpConnector httpConnector,String link){
		
		// A null connector is replaced by a new default one, so callers may pass null.
		if (httpConnector == null)
			httpConnector = new HttpConnector();
		
		CookieManager cookieManager = new CookieManager();
		HttpRequest tempRequest = new HttpRequest();
		// This initial object is replaced by the connector's result below.
		HttpResponse tempResponse = new HttpResponse();
		
		HttpRequestParamaters tempRequestParamaters = new HttpRequestParamaters();
		tempRequestParamaters.addHttpRequestParamater("testdata", "12345中国人");
		
		HttpRequestProperties tempRequestProperties = new HttpRequestProperties();
		tempRequestProperties.addHttpRequestProperty("Accept-Encoding", "gzip,compress");
		
		HttpRequestUploadFiles tempRequestUploadFiles = new HttpRequestUploadFiles();
		
		tempRequest.setLocation(link);
		tempRequest.setConnectTimeout(20000);
		tempRequest.setReadTimeout(20000);
		tempRequest.setCookiesTracing(true);
		// Redirects are not followed here, while main turns them on.
		tempRequest.setRedirectFollow(false);
		tempRequest.setCookiesManager(cookieManager);
		
		tempRequest.setMethod("POST");
		tempRequest.setEnctype("multipart/form-data");
		tempRequest.setUrlEncoding("UTF-8");
		tempRequest.setHttpRequestProperties(tempRequestProperties);
		tempRequest.setHttpRequestParamaters(tempRequestParamaters);
		// The upload list stays empty, so the multipart body carries only the text field.
		tempRequest.setHttpRequestUploadFiles(tempRequestUploadFiles);
		
		
		tempResponse =httpConnector.connect(tempRequest);
		
		if (tempResponse == null)
			return null;
		
		String buffer = "";
		
		HttpResponseContent tempResponseContent = tempResponse.getHttpResponseContent();
		// The html branch lets the content object decode with its reported encoding, while the xml
		// branch decodes the raw bytes itself.
		String simpleContentType = tempResponseContent.getSimpleContentType();
		String contentEncoding = tempResponseContent.getContentEncoding();
		if (simpleContentType.equalsIgnoreCase("html")){
			buffer += tempResponseContent.getHttpResponseStringContent(tempResponseContent.getContentEncoding());
		}else if (simpleContentType.equalsIgnoreCase("xml")){
			byte[] tempByte = tempResponseContent.getHttpResponseByteContent();
			try {
				// An empty encoding means none was reported, and UTF-8 is used in its place.
				if (contentEncoding.equals("")){
					buffer += new String(tempByte,"utf-8");
				}else{
					buffer +=new String(tempByte, contentEncoding);
				} 
				System.out.println("xml::"+buffer);
			} catch (UnsupportedEncodingException e) {
				buffer += "";
			}
			
		}else{
			
			//其他类型暂不解析，返回空内容。
			buffer += "";
		}	
		
		// The check ignores case, so "UTF-8" skips the conversion, while a reported "gbk" sends
		// the buffer through gbToUtf8.
		if (!contentEncoding.equalsIgnoreCase("utf-8")){
			//需要字符编码转换成utf-8
			try {
				buffer = CharsetConvertor.gbToUtf8(buffer);
			} catch (UnsupportedEncodingException e) {
				// A failed conversion returns null, the same result as a missing response.
				buffer = null;
				return buffer;
			}
		}
		
		return buffer;
	}
	
	
	
	/**
	 * Sends a GET with no parameters and returns the response content's skeleton list, or null
	 * when the connector returns null.
	 */
	public ArrayList<String> httpConectionForSkeleton(HttpConnector httpConnector,String link){
		if (httpConnector == null)
			httpConnector = new HttpConnector();
		
		CookieManager cookieManager = new CookieManager();
		HttpRequest tempRequest = new HttpRequest();
		HttpResponse tempResponse = new HttpResponse();
		
		HttpRequestParamaters tempRequestParamaters = new HttpRequestParamaters();
		
		HttpRequestProperties tempRequestProperties = new HttpRequestProperties();
		
		
		
		tempRequest.setLocation(link);
		tempRequest.setConnectTimeout(20000);
		tempRequest.setReadTimeout(20000);
		tempRequest.setCookiesTracing(true);
		tempRequest.setRedirectFollow(false);
		tempRequest.setCookiesManager(cookieManager);
		tempRequest.setMethod("GET");
		tempRequest.setUrlEncoding("UTF-8");
		tempRequest.setHttpRequestProperties(tempRequestProperties);
		tempRequest.setHttpRequestParamaters(tempRequestParamaters);

		
		
		tempResponse =httpConnector.connect(tempRequest);
		
		if (tempResponse == null)
			return null;
		
		
		HttpResponseContent tempResponseContent = tempResponse.getHttpResponseContent();
		return tempResponseContent.getHttpResponseContentSkeleton();
	}
	
	
	/**
	 * Parses a local file with DomFragmentHtmlParser and returns its skeleton, or null when the
	 * file cannot be opened.
	 */
	public ArrayList<String> fileConectionForSkeleton(String fileName){
		ArrayList<String> skeletonModel = null;
		
		File file = new File(fileName);
		FileInputStream fileInputStream = null;
		try {
			 fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException fnfe) {
			return skeletonModel;
		}
		
		 
		DomFragmentHtmlParser parser = new DomFragmentHtmlParser();
		// The document is parsed first, because getDocumentSkeleton reads from what this call
		// parsed.
		parser.getParsedDocument(fileInputStream);
		
		skeletonModel = parser.getDocumentSkeleton();
		
		
		return skeletonModel;
	} 
	
	
	/**
	 * Runs a manual multipart POST by hand: it sends three form fields and two files read from
	 * disk, then prints the reply decoded as UTF-8, and any exception is printed instead.
	 */
	public static void main1(String[] args) {		
		

		
		HttpConnector connector = new HttpConnector();
		
		CookieManager cookieManager = new CookieManager();
		HttpRequest httpRequest = new HttpRequest();
		
		HttpRequestParamaters httpRequestParamaters = new HttpRequestParamaters();
		
		HttpRequestProperties httpRequestProperties = new HttpRequestProperties();
		
		try {

			httpRequest.setConnectTimeout(100000);
			
			httpRequest.setReadTimeout(200000);
			httpRequest.setCookiesTracing(true);
			httpRequest.setCookiesManager(cookieManager);
			httpRequest.setLocation("http://192.168.0.105:8080/workgrid4/uploadservlet");
			
			httpRequest.setMethod("POST");
			httpRequest.setEnctype("multipart/form-data");
			httpRequest.setUrlEncoding("utf-8");
			httpRequest.setHttpRequestProperties(httpRequestProperties);
			httpRequest.setHttpRequestParamaters(httpRequestParamaters);
			
			
			
			httpRequestParamaters.addHttpRequestParamater("goto", "http://login.example:8087/portal/");
			httpRequestParamaters.addHttpRequestParamater("IDToken1", "<user-id>");
			httpRequestParamaters.addHttpRequestParamater("IDToken2", "<password>");
			
			httpRequest.setRedirectFollow(true);
			
			
			
			HttpRequestUploadFiles tempRequestUploadFiles = new HttpRequestUploadFiles();
			HttpRequestUploadFile tempRequestUploadFile = new HttpRequestUploadFile();
			tempRequestUploadFile.setInputName("testmulti");
			tempRequestUploadFile.setFileName("aaa.xml");
			FileUtil fileUtil = new FileUtil();
			byte[] fileBytes = fileUtil.readAsBytes("e:/aaa.xml");
			// Each upload entry carries its form input name, the file name sent to the server and
			// the file bytes, and is added to the shared upload collection.
			tempRequestUploadFile.setFileBytes(fileBytes);
			tempRequestUploadFiles.addUploadFile(tempRequestUploadFile);
			
			HttpRequestUploadFile tempRequestUploadFile2 = new HttpRequestUploadFile();
			tempRequestUploadFile2.setInputName("testmulti2");
			tempRequestUploadFile2.setFileName("address.zip");
			byte[] fileBytes2 = fileUtil.readAsBytes("e:/address.zip");
			tempRequestUploadFile2.setFileBytes(fileBytes2);
			tempRequestUploadFiles.addUploadFile(tempRequestUploadFile2);
			
			
			
			
			
			httpRequest.setHttpRequestUploadFiles(tempRequestUploadFiles);
			
			HttpResponse httpResponse = connector.connect(httpRequest);
		
			 
			HttpResponseContent httpResponseContent = httpResponse.getHttpResponseContent();
			
			String orgResponse = httpResponseContent.getHttpResponseStringContent("utf-8");
			
			System.out.println(orgResponse + "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Manual timing run of a GET download of args[0], or of the coded address. This instance is
	 * registered as a listener, so progress lines print while bytes arrive.
	 */
	public static void main(String[] args) {		
		

		HttpUtils httpUtils = new HttpUtils();
		
		HttpConnector connector = new HttpConnector();
		
		CookieManager cookieManager = new CookieManager();
		HttpRequest httpRequest = new HttpRequest();
		
		HttpRequestParamaters httpRequestParamaters = new HttpRequestParamaters();
		
		HttpRequestProperties httpRequestProperties = new HttpRequestProperties();
		
		try {

			httpRequest.setConnectTimeout(100000);
			httpRequest.setReadTimeout(200000);
			httpRequest.setCookiesTracing(true);
			httpRequest.setCookiesManager(cookieManager);
			// the first argument, when given, names the address to download from
			httpRequest.setLocation(args.length > 0 ? args[0] : "http://203.0.113.10:6060/Smooth/addressdownload");

			
			httpRequest.setMethod("GET");
			httpRequest.setUrlEncoding("utf-8");
			httpRequest.setHttpRequestProperties(httpRequestProperties);
			httpRequest.setHttpRequestParamaters(httpRequestParamaters);
			httpRequest.setRedirectFollow(true);
			// Registering this instance routes the connector's events to onHttpConnectorEvent
			// below.
			httpRequest.addEventListener(httpUtils);
			
			
			long start = System.currentTimeMillis();

				// The monitor is started before connect, so events raised during the transfer are
				// delivered while the bytes arrive.
				connector.startMonitor();
				HttpResponse httpResponse = connector.connect(httpRequest);
			
				HttpResponseContent rc = httpResponse.getHttpResponseContent();
				// The content bytes are read inside the timed span, so the printed figure covers
				// the download as well as the monitor start and stop, in milliseconds.
				byte[] b = rc.getHttpResponseByteContent();
				
				connector.stopMonitor();

			long stop = System.currentTimeMillis();
			
			System.out.println("=="+(stop - start));
			
			

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}



	/**
	 * Prints totals only for events of type 1; null events and all other types are ignored.
	 */
	public void onHttpConnectorEvent(HttpConnectorEvent event) {
		if (event == null) return;
		if(event.getEventType() == 1)
			System.out.println("Total:"+ event.getTotalLength() + ",Current:"+ event.getCurrentLength());
	}
	
}
