package net.sollatec.mland.common.utils.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Joins a connection to a CookieStore: storeCookies keeps every Set-Cookie of a response, and
 * setCookies sends back, as one Cookie header, the cookies kept for the request's host and its
 * dotted parent domains.
 */
public class CookieManager {
	private CookieStore cookieStore = CookieStore.getInstance( null , false ) ;

	/**
	 * Called before the request is sent.
	 */
	public void setCookies( HttpURLConnection httpURLConnection ){
		String host							= httpURLConnection.getURL().getHost() ;
		// "www.example.com" gives ".www.example.com", ".example.com" and ".com"
		ArrayList<String> domainList		= new ArrayList<String>() ;
		for ( int i = 0 ; i != -1 ; i = host.indexOf( "." , i + 1 ) ){
			domainList.add( i == 0 ? "." + host : host.substring( i ) ) ;
		}
		
		StringBuffer buffer					= new StringBuffer() ;
		for ( HashMap<String,String> cookie : cookieStore.getCookies( host , domainList ) ){
			if ( cookie == null ){
				continue ;
			}
			if ( buffer.length() > 0 ){
				buffer.append( "; " ) ;
			}
			buffer.append( cookie.get( CookieStore.COOKIE_ATTR_NAME ) ) ;
			buffer.append( "=" ) ;
			buffer.append( cookie.get( CookieStore.COOKIE_ATTR_VALUE ) ) ;
		}
		if ( buffer.length() > 0 ){
			httpURLConnection.setRequestProperty( "Cookie" , buffer.toString() ) ;
		}
	}

	/**
	 * Called after the request went out; reads the Set-Cookie headers of the response, such as
	 * "sid=42; Path=/; Domain=example.com".
	 */
	public void storeCookies( HttpURLConnection httpURLConnection ){
		String host							= httpURLConnection.getURL().getHost() ;
		String key							= null ;
		for ( int i = 1 ; ( key = httpURLConnection.getHeaderFieldKey( i ) ) != null ; i++ ){
			if ( key.equalsIgnoreCase( "Set-Cookie" ) == false ){
				continue ;
			}
			String[] parts						= httpURLConnection.getHeaderField( i ).split( ";" ) ;
			HashMap<String,String> cookie		= new HashMap<String,String>() ;
			cookie.put( CookieStore.COOKIE_ATTR_HOST , host ) ;
			for ( int j = 0 ; j < parts.length ; j++ ){
				int n							= parts[j].indexOf( "=" ) ;
				String name						= ( n == -1 ? parts[j] : parts[j].substring( 0 , n ) ).trim() ;
				String value					= ( n == -1 ? "" : parts[j].substring( n + 1 ) ).trim() ;
				if ( j == 0 ){
					cookie.put( CookieStore.COOKIE_ATTR_NAME , name ) ;
					cookie.put( CookieStore.COOKIE_ATTR_VALUE , value ) ;
				}else if ( name.equalsIgnoreCase( CookieStore.COOKIE_ATTR_DOMAIN )
						|| name.equalsIgnoreCase( CookieStore.COOKIE_ATTR_PATH )
						|| name.equalsIgnoreCase( CookieStore.COOKIE_ATTR_EXPIRES ) ){
					cookie.put( name.toLowerCase() , value ) ;
				}
			}
			cookieStore.storeCookie( cookie ) ;
		}
	}
}
