/*
 * Keeps HTTP cookies as attribute maps in memory, each under a generated tag, while a database
 * table HTTP_COOKIES records that tag against the host, cookie name and normalized domain.
 * getInstance builds the store either over a fresh private H2 in-memory database or over a
 * supplied pool, creating the table where needed, and returns null when no data source ends up
 * set. storeCookie reuses the tag of an existing host and name row or inserts a new one, then maps
 * the tag to the cookie. getCookies queries tags by host and by domain list and turns them back
 * into maps through that shared cookiesMapping. emptyStore clears both sides.
 */
package net.sollatec.mland.common.utils.http;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sollatec.mland.common.utils.date.DateUtil;
import net.sollatec.mland.common.utils.randomutil.RandomUtil;

import org.apache.commons.dbcp.BasicDataSource;

public class CookieStore {
	// -----------------------------------------------------
	// prepare for store cookie
	// -----------------------------------------------------
	public static final String COOKIE_ATTR_HOST = "host";
	/**
	 * Keys looked up in the map given to storeCookie; only host, name and domain are read here,
	 * and the other entries simply travel with the stored map.
	 */
	public static final String COOKIE_ATTR_DOMAIN = "domain";
	public static final String COOKIE_ATTR_NAME = "name";
	public static final String COOKIE_ATTR_VALUE = "value";
	public static final String COOKIE_ATTR_PATH = "path";
	public static final String COOKIE_ATTR_EXPIRES = "expires";
		
	// -----------------------------------------------------
	// DataBase Configuration
	// -----------------------------------------------------
	public static final String DATABASE_SID = "COOKIESTORE-" ;	
	
	// -----------------------------------------------------
	// Variables
	// -----------------------------------------------------
	private boolean			isMemoryDB = false ;
	/**
	 * Pool that every operation borrows connections from; getInstance returns null if this is
	 * still null after setup, so the instances it hands out start with one.
	 */
	private BasicDataSource		dataSource = null ;
	
	// -----------------------------------------------------
	// Store Data for working
	// -----------------------------------------------------
	private HashMap<String,HashMap<String,String>>		cookiesMapping ;
	
	// -----------------------------------------------------
	// Others Utils
	// -----------------------------------------------------
	private	DateUtil		dateUtil ;
	/**
	 * dateUtil produces the tags for new rows in storeCookie, and randomUtil the numeric suffix of
	 * the in-memory database name.
	 */
	private RandomUtil		randomUtil ;
	
	/**
	 * Protected so that instances come through getInstance; on its own it leaves dataSource null
	 * until getInstance sets or builds it.
	 */
	protected CookieStore(){
		this.isMemoryDB	= false ;
		this.dataSource	= null ;
		
		// -----------------------------------------------------
		// Store Data for working
		// -----------------------------------------------------
		cookiesMapping = new HashMap<String,HashMap<String,String>>() ;

		// -----------------------------------------------------
		// Others Utils
		// -----------------------------------------------------
		dateUtil	= new DateUtil() ;
		randomUtil	= new RandomUtil() ;
	}
	
	protected CookieStore( BasicDataSource dataSource , boolean isMemoryDB ){
		
	}
	
	/**
	 * With a null dataSource, isMemoryDB is ignored and a private H2 database is built. Otherwise
	 * the given pool is used, and the table is created only when isMemoryDB is true, so a pool
	 * flagged false must already hold HTTP_COOKIES for the queries to work.
	 */
	public static CookieStore getInstance( BasicDataSource dataSource , boolean isMemoryDB ){
		CookieStore cookieStore = new CookieStore() ;
		
		// -----------------------------------
		// if the dataSource is null , will create a new H2 in-Memory database
		// -----------------------------------
		if ( dataSource == null ){
			cookieStore.doInitlization() ;
		}
		else{
			cookieStore.setDataSource( dataSource ) ;
			cookieStore.setMemoryDB( isMemoryDB ) ;

			cookieStore.doLocalInitlization() ;
		}

		// Only the H2 path can leave dataSource null, which happens when its probe connection
		// fails.
		if ( cookieStore.dataSource == null ){
			return null ;
		}

		return cookieStore ;
	}
	
	/**
	 * Creates HTTP_COOKIES in the supplied pool's database only when that pool is flagged as
	 * in-memory. A failed create, such as when the table already exists, is printed and ignored.
	 */
	private void doLocalInitlization(){
		if ( dataSource == null ){
			return ;
		}
		
		if ( isMemoryDB == false ){
			return ;
		}
		
		Connection el_connection				= null ;
		Statement el_statement				= null ;
		
		try {
			el_connection = dataSource.getConnection() ;
			
			if ( el_connection == null ){
				return ;
			}
			
			if ( el_connection.isClosed() == true ){
				return ;
			}

			el_statement	= el_connection.createStatement() ;
			
			// TAG links a row to its cookiesMapping entry, COOKIE holds the cookie name rather
			// than its value, and DOMAIN holds the dot-prefixed domain or an empty string.
			String table_HTTP_COOKIES			= "" ;
			table_HTTP_COOKIES					+= "create table HTTP_COOKIES " ;
			table_HTTP_COOKIES					+= "( " ;
			table_HTTP_COOKIES					+= "\t TAG          VARCHAR(64), " ;
			table_HTTP_COOKIES					+= "\t HOST         VARCHAR(1024), " ;
			table_HTTP_COOKIES					+= "\t COOKIE       VARCHAR(1024), " ;
			table_HTTP_COOKIES					+= "  DOMAIN       VARCHAR(1024) " ;
			table_HTTP_COOKIES					+= "); " ;

			el_statement.execute( table_HTTP_COOKIES ) ;
			
			el_statement.close() ;
			el_statement			= null ;
			// Closing a pooled connection returns it to the pool for the next call.
			el_connection.close() ;
		}catch( SQLException sqlException ){
			sqlException.printStackTrace() ;
		}catch( Exception exception ){
			exception.printStackTrace() ;
		}
	}

	/**
	 * Builds a uniquely named H2 in-memory database, probes it with a direct connection, then
	 * wraps the same URL in a pool and creates the table through it.
	 */
	private void doInitlization(){
		String randomString				= randomUtil.getRandomNumber( 99999 ) ;

		// -----------------------------------
		// Init the Database connection
		// -----------------------------------
		String driver					= "org.h2.Driver" ;
		// If the random string were 4711, the URL would be
		// jdbc:h2:mem:COOKIESTORE-4711;DB_CLOSE_DELAY=-1. The suffix keeps separate stores apart,
		// and DB_CLOSE_DELAY=-1 keeps the database alive after the probe closes its connection;
		// without it, the data would vanish whenever no connection is open.
		String url						= "jdbc:h2:mem:" + DATABASE_SID + randomString + ";DB_CLOSE_DELAY=-1" ;
		String username					= "admin" ;
		String password					= "CHANGE_ME" ;
		int maxactive					= 30 ;
		int maxidle						= 20 ;
		long maxwait					= 10000 ;		

		// -----------------------------------
		// Try to connect to the H2 in-memory database instance
		// -----------------------------------
		try {
			try {
				// A missing driver is only printed here; the getConnection below then throws
				// SQLException and ends the method.
				Class.forName(driver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If this probe fails, the method returns before any pool is created, which is how
			// getInstance detects the failure.
			Connection conn		= DriverManager.getConnection(url, username, password) ;
			conn.close() ;
		} catch( SQLException sqle ) {
			sqle.printStackTrace() ;
			return ;
		}		

		// -----------------------------------
		// Init the Database pool
		// -----------------------------------
		dataSource = new BasicDataSource();
		// The pool allows at most 30 active and 20 idle connections, and a borrower waits up to
		// 10000 ms for one.
		dataSource.setDriverClassName( driver );
		dataSource.setUrl( url );
		dataSource.setUsername( username );
		dataSource.setPassword( password );
		dataSource.setMaxActive( maxactive );
		dataSource.setMaxIdle( maxidle );
		dataSource.setMaxWait( maxwait );
		
		Connection el_connection				= null ;
		Statement el_statement				= null ;
		
		try {
			el_connection = dataSource.getConnection() ;
			
			if ( el_connection == null ){
				return ;
			}
			
			if ( el_connection.isClosed() == true ){
				return ;
			}

			el_statement	= el_connection.createStatement() ;
			
			String table_HTTP_COOKIES			= "" ;
			table_HTTP_COOKIES					+= "create table HTTP_COOKIES " ;
			table_HTTP_COOKIES					+= "( " ;
			table_HTTP_COOKIES					+= "\t TAG          VARCHAR(64), " ;
			table_HTTP_COOKIES					+= "\t HOST         VARCHAR(1024), " ;
			table_HTTP_COOKIES					+= "\t COOKIE       VARCHAR(1024), " ;
			table_HTTP_COOKIES					+= "  DOMAIN       VARCHAR(1024) " ;
			table_HTTP_COOKIES					+= "); " ;

			el_statement.execute( table_HTTP_COOKIES ) ;
			
			el_statement.close() ;
			el_statement			= null ;
			el_connection.close() ;
		}catch( SQLException sqlException ){
			sqlException.printStackTrace() ;
		}catch( Exception exception ){
			exception.printStackTrace() ;
		}
	}
	
	/**
	 * Requires a non-empty host and name, otherwise nothing is stored. The domain gets a leading
	 * dot, so example.org becomes .example.org, while .example.org stays as is and a missing
	 * domain is stored as empty. Host and name together identify a cookie.
	 */
	public void storeCookie( HashMap<String,String> cookie ){
		if ( cookie == null ){
			return ;
		}
		
		if ( cookie.isEmpty() == true ){
			return ;
		}
		
		String host				= cookie.get( COOKIE_ATTR_HOST ) ; 
		String name				= cookie.get( COOKIE_ATTR_NAME ) ;
		String domain			= cookie.get( COOKIE_ATTR_DOMAIN ) ;
		
		if ( host == null ){
			return ;
		}
		
		if ( host.equals("") == true ){
			return ;
		}
		
		if ( name == null ){
			return ;
		}
		
		if ( name.equals( "" ) == true ){
			return ;
		}
		
		if ( domain == null ){
			domain				= "" ;
		}
		
		if ( domain.equals("") == false ){
			if ( domain.startsWith( "." ) == false ){
				domain			= "." + domain ;
			}
		}
		
		Connection el_connection				= null ;
		PreparedStatement el_statement				= null ;
		ResultSet resultSet						= null ;
		
		try {
			el_connection = dataSource.getConnection() ;
			
			if ( el_connection == null ){
				return ;
			}
			
			if ( el_connection.isClosed() == true ){
				return ;
			}
			
			// -----------------------------------
			// try to find out if this object has exists in the database
			// -----------------------------------
			String		tag						= "" ;
			
			String sQuery						= "select TAG from HTTP_COOKIES where HOST = ? and COOKIE = ? " ;
			el_statement						= el_connection.prepareStatement( sQuery ) ;
			el_statement.setString( 1 , host ) ;
			el_statement.setString( 2 , name ) ;
			
			resultSet							= el_statement.executeQuery() ; 
			
			// Only the first matching row's tag is used, and a null TAG counts as no match.
			while ( resultSet.next() ){
				tag								= resultSet.getString( "TAG" ) ;
				tag								= (tag == null ? "" : tag ) ;
				break ;
			}
			
			resultSet.close() ;
			el_statement.close() ;			

			// -----------------------------------
			// try to insert
			// -----------------------------------
			if ( tag.equals( "" ) == true ){
				// Only a new row is written. For an existing host and name, the row, including its
				// domain, stays as first stored, and the cookiesMapping.put below replaces only
				// the in-memory map for that tag.
				tag								= dateUtil.getRandomDateTimeStamp( 9999 ) ;
				
				sQuery							= "insert into HTTP_COOKIES (TAG,HOST,COOKIE,DOMAIN) values (?,?,?,?) " ;
				el_statement					= el_connection.prepareStatement( sQuery ) ;
				el_statement.setString( 1 , tag ) ;
				el_statement.setString( 2 , host ) ;
				el_statement.setString( 3 , name ) ;
				el_statement.setString( 4 , domain ) ;
				
				el_statement.execute() ;				
				el_statement.close() ;
				el_connection.commit() ;
			}
			
			// -----------------------------------
			// add to cookie mapping 
			// -----------------------------------
			cookiesMapping.put( tag , cookie ) ;
			
			resultSet								= null ;
			el_statement							= null ;
			el_connection.close() ;
		}catch( SQLException sqlException ){
			sqlException.printStackTrace() ;
			return ;
		}catch( Exception exception ){
			exception.printStackTrace() ;
			return ;
		}
	}
	
	/**
	 * Clears the in-memory map first, then deletes every row; where 1 = 1 matches all rows.
	 */
	public void emptyStore(){		
		cookiesMapping.clear() ;
		
		Connection el_connection				= null ;
		PreparedStatement el_statement				= null ;
		
		try {
			el_connection = dataSource.getConnection() ;
			
			if ( el_connection == null ){
				return ;
			}
			
			if ( el_connection.isClosed() == true ){
				return ;
			}
			
			String sQuery						= "delete from HTTP_COOKIES where 1 = 1 " ;
			el_statement						= el_connection.prepareStatement( sQuery ) ;
			el_statement.execute() ; 			
			el_statement.close() ;
			
			el_connection.close() ;
		}catch( SQLException sqlException ){
			sqlException.printStackTrace() ;
			return ;
		}catch( Exception exception ){
			exception.printStackTrace() ;
			return ;
		}
	}

	/**
	 * Renders each stored cookie as {key=value;key=value} followed by CRLF, in HashMap iteration
	 * order, skipping null or empty maps. An empty store gives an empty string. A map holding
	 * name=a and value=b renders as {name=a;value=b}, or with the pairs swapped.
	 */
	@Override
	public String toString(){
		if ( cookiesMapping == null ){
			return "" ;
		}

		if ( cookiesMapping.isEmpty() == true ){
			return "" ;
		}
		
		Set keySet							= cookiesMapping.keySet() ;
		Iterator iterator					= keySet.iterator() ;
		
		String tag							= "" ;
		HashMap<String,String> cookie		= null ;
		StringBuffer buffer					= new StringBuffer() ; 
		
		while ( iterator.hasNext() == true ){
			tag								= (String)iterator.next() ;
			cookie							= cookiesMapping.get( tag ) ;
			
			if ( cookie == null ){
				continue ;
			}
			
			if ( cookie.isEmpty() == true ){
				continue ;
			}
			
			buffer.append( "{" ) ;
			
			Set keySet2						= cookie.keySet() ;
			Iterator iterator2				= keySet2.iterator() ;
			String key						= "" ;
			String value					= "" ;
			StringBuffer tempBuffer			= new StringBuffer() ;
			
			while ( iterator2.hasNext() == true ){
				key							= (String)iterator2.next() ;
				value						= cookie.get( key ) ;
				
				// The separator goes only between pairs, never before the first.
				if ( tempBuffer.length() > 0 ){
					tempBuffer.append( ";" ) ;
				}
				
				tempBuffer.append( key ) ;
				tempBuffer.append( "=" ) ;
				tempBuffer.append( value ) ;
			}
			
			buffer.append( tempBuffer ) ;
			buffer.append( "}\r\n" ) ;
	
		}
		
		return buffer.toString() ;
	}
	
	/**
	 * Unions the tags whose HOST equals hostName exactly with the tags whose DOMAIN appears in
	 * domainList, deduplicated through tagMapping, then looks each one up in cookiesMapping.
	 * Domains are compared as stored, so callers pass them dot-prefixed, such as .example.org. A
	 * null or empty host gives an empty list, a null domain list means host-only matching, and any
	 * exception also gives an empty list.
	 */
	public ArrayList<HashMap<String,String>> getCookies( String hostName , ArrayList<String> domainList ){
		if ( hostName == null ){
			return new ArrayList<HashMap<String,String>>() ;
		}
		
		if ( hostName.equals( "" ) == true ){
			return new ArrayList<HashMap<String,String>>() ;
		}
		
		if ( domainList == null ){
			domainList = new ArrayList<String>() ;
		}
		
		HashMap<String,String>		tagMapping			= new HashMap<String,String>() ;
		
		Connection el_connection						= null ;
		PreparedStatement el_statement					= null ;
		ResultSet resultSet								= null ;
		
		try {
			el_connection = dataSource.getConnection() ;
			
			if ( el_connection == null ){
				return new ArrayList<HashMap<String,String>>() ;
			}
			
			if ( el_connection.isClosed() == true ){
				return new ArrayList<HashMap<String,String>>() ;
			}
			
			String sQuery								= "select TAG from HTTP_COOKIES where HOST = ? " ;
			el_statement								= el_connection.prepareStatement( sQuery ) ;
			el_statement.setString( 1 , hostName ) ; 
			resultSet									= el_statement.executeQuery() ;
			
			String		tag								= "" ;
			
			while ( resultSet.next() ){
				tag										= resultSet.getString( "TAG" ) ;
				tag										= (tag == null ? "" : tag ) ;
				
				if ( tag.equals( "" ) == true ){
					continue ;
				}
				
				tagMapping.put( tag , tag ) ;
			}
			
			resultSet.close() ;
			el_statement.close() ;
			
			// -----------------------------------
			// build the domain to search ..by using in clause
			// -----------------------------------
			if ( domainList.isEmpty() == false ){
				// Builds one placeholder per domain, so three domains give in ( ?,?,?). The step
				// is skipped for an empty list, since an empty in clause would not be valid SQL.
				String tempBuffer							= "" ;
				
				for ( int i = 0 ; i < domainList.size() ; i++ ){
					if ( tempBuffer.equals("") == false ){
						tempBuffer							+= "," ;
					}
					
					tempBuffer								+= "?" ; 
				}
				
				sQuery				= "select TAG from HTTP_COOKIES where DOMAIN in ( " + tempBuffer + ")" ;
				el_statement		= el_connection.prepareStatement( sQuery ) ;
				// JDBC parameters are 1-based, so domain i binds to parameter i + 1.
				for ( int i = 0 ; i < domainList.size() ; i++ ){
					el_statement.setString( i + 1 , domainList.get(i) ) ;
				}
				resultSet			= el_statement.executeQuery() ;
				
				while ( resultSet.next() ){
					tag										= resultSet.getString( "TAG" ) ;
					tag										= (tag == null ? "" : tag ) ;
					
					if ( tag.equals( "" ) == true ){
						continue ;
					}
					
					tagMapping.put( tag , tag ) ;
				}
				
				resultSet.close() ;
				el_statement.close() ;
			}
			
			el_connection.close() ;
			
			// -----------------------------------
			// build the cookie response
			// -----------------------------------
			ArrayList<HashMap<String,String>> cookiesList		= new ArrayList<HashMap<String,String>>() ;
			
			// The result follows tagMapping's iteration order, not the order of the rows returned
			// by the queries.
			Set keySet											= tagMapping.keySet() ;
			Iterator iterator									= keySet.iterator() ;
			
			while ( iterator.hasNext() == true ){
				tag											= (String)iterator.next() ;
				cookiesList.add( cookiesMapping.get( tag ) ) ;
			}
						
			return cookiesList ;
		}catch( SQLException sqlException ){
			sqlException.printStackTrace() ;
			return new ArrayList<HashMap<String,String>>() ;
		}catch( Exception exception ){
			exception.printStackTrace() ;
			return new ArrayList<HashMap<String,String>>() ;
		}
	}
	
	/**
	 * Read only by doLocalInitlization during getInstance; changing it afterwards has no effect on
	 * an existing table.
	 */
	public boolean isMemoryDB() {
		return isMemoryDB;
	}

	public void setMemoryDB(boolean isMemoryDB) {
		this.isMemoryDB = isMemoryDB;
	}

	public BasicDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Replaces the pool used by all later calls; cookiesMapping is kept, while rows stored in the
	 * old database are not copied over.
	 */
	public void setDataSource(BasicDataSource dataSource) {
		this.dataSource = dataSource;
	}	
}
