/*
 * Gathers HTTP header field names, request methods, status codes, charset names and the multipart
 * form enctype as constants of one interface, so other classes read them by name or by
 * implementing it. Fields of an interface are implicitly public, static and final, and each one
 * here is a compile-time constant that the Java compiler copies into the classes that use it, so
 * changing a value means recompiling those classes too. HttpConnector reads the POST method, the
 * 3xx codes, the Location header key and the multipart enctype from here.
 */
package net.sollatec.mland.common.utils.http;

/*
 * HttpProtocolInterface
 *  List of http general field keys, request field keys, response field keys,
 *  entity field keys, request methods, status codes, encodings and enctypes.
 */
public interface HttpProtocolInterface {

	/*
	 * http general fields
	 */

	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_CACHECONTROL = "Cache-Control";
	/**
	 * General fields may appear in both requests and responses, so these keys serve either side of
	 * an exchange.
	 */
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_CONNECTION = "Connection";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_DATE = "Date";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_PRAGMA = "Pragma";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_TRANSFERENCODING = "Transfer-Encoding";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_UPGRADE = "Upgrade";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_VIA = "Via";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_TRAILER = "Trailer";
	public final static String HTTP_HEADER_GENERAL_FIELD_KEY_WARNING = "Warning";

	/*
	 * http request fields
	 */

	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_ACCEPT = "Accept";
	/**
	 * Request keys are the names a caller would set as request properties before the connection
	 * sends anything.
	 */
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_KEEPALIVE = "Keep-alive";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_ACCEPTCHARSET = "Accept-Charset";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_ACCEPTENCODING = "Accept-Encoding";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_ACCEPTLANGUAGE = "Accept-Language";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_AUTHORIZATION = "Authorization";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_FROM = "From";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_HOST = "Host";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_IFMODIFIEDSINCE = "If-Modified-Since";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_IFMATCH = "If-Match";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_IFNONEMATCH = "If-None-Match";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_IFRANGE = "If-Range";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_IFUNMODIFIEDSINCE = "If-Unmodified-Since";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_MAXFORWARDS = "Max-Forwards";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_PROXYAUTHORIZATION = "Proxy-Authorization";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_RANGE = "Range";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_REFERER = "Referer";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_USERAGENT = "User-Agent";
	/**
	 * Holds the same string as HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTENCODING below, so either
	 * constant names one and the same header.
	 */
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_CONTENTENCODING = "Content-Encoding";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_Expect = "Expect";
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_TE = "TE";
	/**
	 * A single string with four names joined by commas, not four separate keys.
	 */
	public final static String HTTP_HEADER_REQUEST_FIELD_KEY_UAS = "UA-Pixels,UA-Color,UA-OS,UA-CPU";

	/*
	 * http response fields
	 */

	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_AGE = "Age";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_LOCATION = "Location";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_PROXYAUTHENTICATE = "Proxy-Authenticate";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_PUBLIC = "Public";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_RETRYAFTER = "Retry-After";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_SERVER = "Server";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_VARY = "Vary";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_WWWAUTHENTICATE = "WWW-Authenticate";
	public final static String HTTP_HEADER_RESPONSE_FIELD_KEY_ACCEPTRANGES = "Accept-Ranges";

	/*
	 * http entity fields
	 */

	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_AGE = "Allow";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTBASE = "Content-Base";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTENCODING = "Content-Encoding";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTLANGUAGE = "Content-Language";
	/**
	 * The multipart branch of connect sets this header itself to the byte count of the whole built
	 * body, parts and closing boundary included, before the caller's properties are applied.
	 */
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTLENGTH = "Content-Length";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTLOCATION = "Content-Location";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTMD5 = "Content-MD5";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTRANGE = "Content-Range";
	/**
	 * For a multipart post connect sets this header to multipart/form-data plus the fixed
	 * boundary, so each part in the body must be delimited by that same boundary string.
	 */
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_CONTENTTYPE = "Content-Type";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_ETAG = "Etag";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_EXPIRES = "Expires";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_LASTMODIFIED = "Last-Modified";
	public final static String HTTP_HEADER_ENTITY_FIELD_KEY_EXTENSIONHEADER = "extension-header";
	
	/*
	 * http request methods
	 */

	public final static String HTTP_HEADER_REQUEST_METHOD_OPTIONS = "OPTIONS";
	/**
	 * The follow-up request after a 302 or 303 is sent with GET; after the other redirect codes it
	 * keeps POST.
	 */
	public final static String HTTP_HEADER_REQUEST_METHOD_GET = "GET";
	public final static String HTTP_HEADER_REQUEST_METHOD_HEAD = "HEAD";
	/**
	 * connect compares a request's method with this value ignoring case, so post and Post also
	 * match; only a matching method writes a body, any other method just calls connect() on the
	 * connection.
	 */
	public final static String HTTP_HEADER_REQUEST_METHOD_POST = "POST";
	public final static String HTTP_HEADER_REQUEST_METHOD_PUT = "PUT";
	public final static String HTTP_HEADER_REQUEST_METHOD_DELETE = "DELETE";
	public final static String HTTP_HEADER_REQUEST_METHOD_TRACE = "TRACE";

	/*
	 * http status code
	 */

	public final static int HTTP_STATUS_CODE_100 = 100;
	/**
	 * Status codes are plain ints compared with the response code the headers object reads from
	 * the connection.
	 */
	public final static int HTTP_STATUS_CODE_101 = 101;
	public final static int HTTP_STATUS_CODE_200 = 200;
	public final static int HTTP_STATUS_CODE_201 = 201;
	public final static int HTTP_STATUS_CODE_202 = 202;
	public final static int HTTP_STATUS_CODE_203 = 203;
	public final static int HTTP_STATUS_CODE_204 = 204;
	public final static int HTTP_STATUS_CODE_205 = 205;
	public final static int HTTP_STATUS_CODE_206 = 206;
	/**
	 * connect uses 300 to 305 and 307 as switch case labels, which Java allows only because these
	 * fields are constant expressions; each of those codes starts at most one follow-up request,
	 * which itself never follows redirects.
	 */
	public final static int HTTP_STATUS_CODE_300 = 300;
	public final static int HTTP_STATUS_CODE_301 = 301;
	public final static int HTTP_STATUS_CODE_302 = 302;
	public final static int HTTP_STATUS_CODE_303 = 303;
	public final static int HTTP_STATUS_CODE_304 = 304;
	public final static int HTTP_STATUS_CODE_305 = 305;
	public final static int HTTP_STATUS_CODE_307 = 307;
	/**
	 * Codes from 400 upward are not in the redirect switch, so connect returns such a response
	 * with its headers and content filled, and no extra request is made.
	 */
	public final static int HTTP_STATUS_CODE_400 = 400;
	public final static int HTTP_STATUS_CODE_401 = 401;
	public final static int HTTP_STATUS_CODE_403 = 403;
	public final static int HTTP_STATUS_CODE_404 = 404;
	public final static int HTTP_STATUS_CODE_405 = 405;
	public final static int HTTP_STATUS_CODE_406 = 406;
	public final static int HTTP_STATUS_CODE_407 = 407;
	public final static int HTTP_STATUS_CODE_408 = 408;
	public final static int HTTP_STATUS_CODE_409 = 409;
	public final static int HTTP_STATUS_CODE_410 = 410;
	public final static int HTTP_STATUS_CODE_411 = 411;
	public final static int HTTP_STATUS_CODE_412 = 412;
	public final static int HTTP_STATUS_CODE_413 = 413;
	public final static int HTTP_STATUS_CODE_414 = 414;
	public final static int HTTP_STATUS_CODE_416 = 416;
	public final static int HTTP_STATUS_CODE_500 = 500;
	public final static int HTTP_STATUS_CODE_501 = 501;
	public final static int HTTP_STATUS_CODE_502 = 502;
	public final static int HTTP_STATUS_CODE_503 = 503;
	public final static int HTTP_STATUS_CODE_504 = 504;
	public final static int HTTP_STATUS_CODE_505 = 505;

	/*
	 * character encodings
	 */

	public final static String ENCODING_UTF8 = "utf-8";
	/**
	 * When one of these names is a request's urlEncoding, connect passes it to URLEncoder.encode,
	 * OutputStreamWriter and String.getBytes; a name the runtime does not support throws
	 * UnsupportedEncodingException, an IOException, which connect catches and answers with null.
	 */
	public final static String ENCODING_UTF16 = "utf-16";
	public final static String ENCODING_GB2312 = "gb2312";
	public final static String ENCODING_GBK = "gbk";
	public final static String ENCODING_BIG5 = "big5";
	public final static String ENCODING_GB18030 = "gb18030";
	public final static String ENCODING_ISO8859_1 = "iso8859_1";
	public final static String ENCODING_ISO8859_2 = "iso8859_2";
	public final static String ENCODING_ISO8859_3 = "iso8859_3";
	public final static String ENCODING_ISO8859_4 = "iso8859_4";
	public final static String ENCODING_ISO8859_5 = "iso8859_5";
	public final static String ENCODING_ISO8859_6 = "iso8859_6";
	public final static String ENCODING_ISO8859_7 = "iso8859_7";
	public final static String ENCODING_ISO8859_8 = "iso8859_8";
	public final static String ENCODING_ISO8859_9 = "iso8859_9";
	public final static String ENCODING_ISO8859_10 = "iso8859_10";
	public final static String ENCODING_ISO8859_11 = "iso8859_11";
	public final static String ENCODING_ISO8859_13 = "iso8859_13";
	public final static String ENCODING_ISO8859_14 = "iso8859_14";
	public final static String ENCODING_ISO8859_15 = "iso8859_15";
	/**
	 * The multipart branch encodes only the plain parameters with the chosen charset; the file
	 * part headers and the closing boundary use the platform default charset.
	 */
	public final static String ENCODING_ISO8859_16 = "iso8859_16";

	/*
	 * http enctype
	 */

	public final static String HTTP_ENCTYPE_MULTIPART_FORMDATA = "multipart/form-data";

}
