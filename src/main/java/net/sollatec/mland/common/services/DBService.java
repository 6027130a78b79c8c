/*
 * Builds connection pools (Commons DBCP BasicDataSource) from the DBService.DataSource entries of
 * a configuration document, optionally under a prefix, and hands them out by key. getInstance
 * stores the prefix, document and log service, then calls loadDataSources. That method validates
 * each entry, applies pool-size defaults and opens one direct connection for in-memory databases.
 * It registers each pool in a key map, and the first entry flagged Default becomes the default
 * pool. Callers then get pools or pooled connections by key, classify a pool by its driver class
 * name, and close JDBC resources through release helpers that swallow errors.
 */
package net.sollatec.mland.common.services;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.apache.commons.dbcp.BasicDataSource;

public class DBService {
	
	/**
	 * Results of getDataSourceType and getDefaultDataSourceType; unknown covers an empty map, a
	 * missing key, a null driver name and any driver class outside the four matched names.
	 */
	public static final String DBSERVICE_DATASOURCETYPE_UNKNOWN = "unknown";
	public static final String DBSERVICE_DATASOURCETYPE_ORACLE = "oracle";
	public static final String DBSERVICE_DATASOURCETYPE_SQLSERVER = "sqlserver";
	public static final String DBSERVICE_DATASOURCETYPE_MYSQL = "mysql";
	public static final String DBSERVICE_DATASOURCETYPE_H2 = "h2";
	
	/**
	 * 日志服务对象
	 */
	private LogService logService = null;
	/**
	 * 配置对象
	 */
	private XConfigurationDocument configDocument = null;
	/**
	 * 默认数据源
	 */
	private BasicDataSource defaultDataSource = null;
	/**
	 * 数据源映射
	 * Format : (dataSourceKey,dataSource)
	 */
	private HashMap<String,BasicDataSource> dataSourceMapping = new HashMap<String,BasicDataSource>();
	
	/**
	 * Either empty or the caller's prefix plus a dot, so configuration paths read
	 * prefix.DBService.DataSource...; both loadDataSources and isInMemoryDatabase build their
	 * paths from it.
	 */
	private String configPrefix = "";
	
	/**
	 * 数据库通信服务对象构造器
	 */
	protected DBService(){
		
	}
	
	/**
	 * 获取日志对象
	 * @return
	 */
	public LogService getLogService() {
		return logService;
	}

	/**
	 * 设置日志对象
	 * @param logService
	 */
	public void setLogService(LogService logService) {
		this.logService = logService;
	}

	/**
	 * 获取配置容器文档对象
	 * @return
	 */
	public XConfigurationDocument getConfigDocument() {
		return configDocument;
	}

	/**
	 * 设置配置容器文档对象
	 * @param configDocument
	 */
	public void setConfigDocument(XConfigurationDocument configDocument) {
		this.configDocument = configDocument;
	}

	/**
	 * 获取默认数据源对象
	 * @return
	 */
	public BasicDataSource getDefaultDataSource() {
		return defaultDataSource;
	}

	/**
	 * 创建数据库通信服务对象并装载数据源，配置文档为空时返回null
	 * @return
	 */
	public static DBService getInstance(String configPrefix,XConfigurationDocument configDoc,LogService log){
		DBService dbService = null;
		// A null document yields null rather than a service with no pools.
		if(configDoc==null) return null;
		dbService = new DBService();
		// A null prefix counts as empty; for example "gw" becomes "gw." so paths read
		// gw.DBService.DataSource.Key, while an empty prefix leaves DBService.DataSource.Key.
		configPrefix = configPrefix==null?"":configPrefix;
		if(!configPrefix.equals("")){
			dbService.configPrefix = configPrefix + ".";
		}else{
			dbService.configPrefix = "";
		}
		dbService.setConfigDocument(configDoc);
		dbService.setLogService(log);
		// Must run last, because loading reads configPrefix and logs through logService, both set
		// just above.
		dbService.loadDataSources(configDoc);
		return dbService;
	}
	
	/**
	 * 记录日志
	 * @param logType
	 * @param logLang
	 * @param message
	 */
	protected void doLog(int logType,int logLang,String message){
		// Logging is skipped when no log service was given, so a null log is allowed.
		if(logService != null){
			logService.doLog(logType, logLang, message);
		}
	}
	
	/**
	 * 通过配置容器装载数据源 
	 * @param configDocument
	 */
	protected void loadDataSources(XConfigurationDocument configDocument){
		String memoryDB = "";
		String dataSourceKey = "";
		String dataSourceDefault = "";
		String dataSourceDriver = "";
		String dataSourceURL = "";
		String dataSourceUserName = "";
		String dataSourcePassword = "";
		String dataSourceMaxActive = "";
		String dataSourceMaxIdle = "";
		String dataSourceMaxWait = "";
		int maxActive = 30;
		int maxIdle = 20;
		long maxWait = 10000L;
		BasicDataSource dataSource = null;
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Loading data sources ...... ");
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 装载数据源 ...... ");
		int dataSourceCount = 0 ;
		// With a count of zero the loop body never runs, the map stays empty and every lookup by
		// key returns null or unknown.
		dataSourceCount = configDocument.getChildLength(configPrefix+"DBService.DataSource");
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Data sources count : " + dataSourceCount);
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据源数量：" + dataSourceCount);
		//如果只有一段数据源配置，则采用下面的方法获取属性值
		for(int i=0; i<dataSourceCount; i++){
			// Reset on each pass so a size parsed for one entry never carries over to a later
			// entry that leaves it out.
			maxActive = 30;
			maxIdle = 20;
			maxWait = 10000L;
			// A single entry is addressed without an index; with a count of 1 the path is
			// DBService.DataSource.Key, with 3 it runs from DBService.DataSource[0].Key to
			// DBService.DataSource[2].Key.
			if(dataSourceCount == 1){
				memoryDB = configDocument.get(configPrefix+"DBService.DataSource.MemoryDB");
				dataSourceKey = configDocument.get(configPrefix+"DBService.DataSource.Key");
				dataSourceDefault = configDocument.get(configPrefix+"DBService.DataSource.Default");
				dataSourceDriver = configDocument.get(configPrefix+"DBService.DataSource.Driver");
				dataSourceURL = configDocument.get(configPrefix+"DBService.DataSource.Url");
				dataSourceUserName = configDocument.get(configPrefix+"DBService.DataSource.UserName");
				dataSourcePassword = configDocument.get(configPrefix+"DBService.DataSource.Password");
				dataSourceMaxActive = configDocument.get(configPrefix+"DBService.DataSource.MaxActive");
				dataSourceMaxIdle = configDocument.get(configPrefix+"DBService.DataSource.MaxIdle");
				dataSourceMaxWait = configDocument.get(configPrefix+"DBService.DataSource.MaxWait");
			}else{
				memoryDB = configDocument.get(configPrefix+"DBService.DataSource["+i+"].MemoryDB");
				dataSourceKey = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Key");
				dataSourceDefault = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Default");
				dataSourceDriver = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Driver");
				dataSourceURL = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Url");
				dataSourceUserName = configDocument.get(configPrefix+"DBService.DataSource["+i+"].UserName");
				dataSourcePassword = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Password");
				dataSourceMaxActive = configDocument.get(configPrefix+"DBService.DataSource["+i+"].MaxActive");
				dataSourceMaxIdle = configDocument.get(configPrefix+"DBService.DataSource["+i+"].MaxIdle");
				dataSourceMaxWait = configDocument.get(configPrefix+"DBService.DataSource["+i+"].MaxWait");
			}
			//检查database 完整性
			if(dataSourceKey == null || dataSourceKey.equals("")){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] Key not configured . ");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，未设置数据源KEY，忽略该数据源。 ");
				continue;
			}
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Loading data source : " + dataSourceKey);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 装载数据源： " + dataSourceKey);
			if(dataSourceDriver == null || dataSourceDriver.equals("")){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] Driver not configured . ");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，未设置数据源驱动类。 ");
				continue;
			}
			if(dataSourceURL == null || dataSourceURL.equals("")){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] Url not configured . ");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据源链接未设置。 ");
				continue;
			}
			if(dataSourceUserName == null || dataSourceUserName.equals("")){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] Username not configured . ");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据库连接用户名未设置。 ");
				continue;
			}
			if(dataSourcePassword == null || dataSourcePassword.equals("")){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] Password not configured . ");
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据库连接密码未设置。");
				continue;
			}
			//可选配置项
			if(dataSourceMaxActive != null && !dataSourceMaxActive.equals("")){
				try{
					maxActive = Integer.parseInt(dataSourceMaxActive);
				}catch ( NumberFormatException nfe ){
					nfe.printStackTrace();
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] maxactive config exception , set default to 30 . ");
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据库连接最大活跃数设置错误，设置为默认值30。");
					maxActive = 30;
				}
			}
			if(dataSourceMaxIdle != null && !dataSourceMaxIdle.equals("")){
				try{
					maxIdle = Integer.parseInt(dataSourceMaxIdle);
				}catch ( NumberFormatException nfe ){
					nfe.printStackTrace();
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] maxidle config exception , set default to 20 . ");
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据库连接最大空闲数设置错误，设置为默认值20。");
					maxIdle = 20;
				}
			}
			if(dataSourceMaxWait != null && !dataSourceMaxWait.equals("")){
				try{
					// MaxWait is parsed as an int and widened to long, so a value beyond the int
					// range fails to parse and falls back to 10000 like any other bad text.
					maxWait = Integer.parseInt(dataSourceMaxWait);
				}catch ( NumberFormatException nfe ){
					nfe.printStackTrace();
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] maxwait config exception , set default to 10000 ms . ");
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 警告，数据库连接最长等待时间设置错误，设置为默认值 10000 毫秒。");
					maxWait = 10000L;
				}
			}
			/*以下打印出数据源配置*/
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] MemoryDB : " + memoryDB);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 内存数据库：" + memoryDB);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Driver : " + dataSourceDriver);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据源驱动：" + dataSourceDriver);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Url : " + dataSourceURL);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据源链接：" + dataSourceURL);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Username : " + dataSourceUserName);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据库用户名： " + dataSourceUserName);
			//密码不写入日志
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Password : ******");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据库密码 : ******");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] MaxActive : " + maxActive);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 最大活跃数： " + maxActive);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] MaxIdle : " + maxIdle);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 最大空闲数 : " + maxIdle);
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] MaxWait : " + maxWait + " ms .");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 最长等待时长 : " + maxWait + " 毫秒。");
			//如果是内存数据库，则立即建立一次连接以启动该数据库
			if(memoryDB.equalsIgnoreCase("true")){
				doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Loading in-memory database " + dataSourceKey + " ... ");
				doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 装载内存数据库： " + dataSourceKey + " ... ");
				try {
			    	try{
			    		// A driver class that fails to load is only printed; the connection
			    		// attempt below still runs, and any SQLException it raises is logged as a
			    		// warning.
			    		Class.forName(dataSourceDriver);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    	//数据库连接初始化
			    	Connection conn = DriverManager.getConnection(dataSourceURL, dataSourceUserName, dataSourcePassword);
					conn.close();
				} catch (SQLException e) {
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[DBService] In-memory database " + dataSourceKey + " loading failed , " + e);
					doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 内存数据库： " + dataSourceKey + " 装载失败， " + e);
				}
				doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] In-memory database " + dataSourceKey + " running . ");
				doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 内存数据库 " + dataSourceKey + " 已经启动。. ");
			}
			// Only configuration is set here; DBCP opens real connections lazily, on the first
			// getConnection call to this pool.
			dataSource = new BasicDataSource();
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Generate data source object ... ");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 生成数据源对象 ... ");
	    	dataSource.setDriverClassName(dataSourceDriver);
	    	dataSource.setUrl(dataSourceURL);
	    	dataSource.setUsername(dataSourceUserName);
	    	dataSource.setPassword(dataSourcePassword);
	    	dataSource.setMaxActive(maxActive);    
	    	dataSource.setMaxIdle(maxIdle);  
	    	dataSource.setMaxWait(maxWait);
	    	doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Object [ " + dataSource + " ] ");
	    	doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据源对象 [ " + dataSource + " ] ");
	    	//如果是默认数据源，则将数据源对象装入对应的字段
	    	if(this.defaultDataSource == null){
				if(dataSourceDefault.equalsIgnoreCase("true")){
					doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Set default datasource ... ");
					doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 设置默认数据源 ... ");
			    	this.defaultDataSource = dataSource;
				}
	    	}
	    	//插入数据源映射表
	    	doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Inject into datasource mapping ... ");
	    	doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 注入数据源映射表 ... ");
	    	// A key that repeats across entries overwrites the earlier pool in the map, while an
	    	// earlier pool chosen as default stays the default.
	    	this.dataSourceMapping.put(dataSourceKey, dataSource);
	    	doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[DBService] Loading data source : " + dataSourceKey + " complete .");
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[DBService] 数据源：" + dataSourceKey + " 装载完成。");
		}
	}
	
	/**
	 * 通过数据源KEY获取数据源对象，如果数据源没找到，则返回NULL
	 * @param dataSourceKey
	 * @return dataSourceObject
	 */
	public BasicDataSource getDataSource(String dataSourceKey){
		// Null for an unknown key or when no pool was loaded.
		if(dataSourceMapping == null||dataSourceMapping.isEmpty()) return null;
		return dataSourceMapping.get(dataSourceKey);
	}
	
	/**
	 * 通过数据源KEY获取数据源链接对象，如果数据源没找到，则返回NULL
	 * @param DataSourceKey
	 * @return connectionObject
	 */
	public synchronized Connection getConnection(String dataSourceKey){
		// Synchronized on the service, so concurrent callers obtain connections one at a time; an
		// unknown key returns null before the pool is touched.
		if(dataSourceMapping == null||dataSourceMapping.isEmpty()) return null;
		BasicDataSource dataSource = dataSourceMapping.get(dataSourceKey);
		if(dataSource == null) return null;
		Connection connection = null;
		try {
			// Any failure is only printed and null is returned, so callers must check the result;
			// a connection obtained here goes back to the pool when closed, e.g. through
			// releaseDbConnection.
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connection;
	}
	
	/**
	 * 通过配置容器检测数据源是否为内存数据库
	 * @param dbKey
	 * @return
	 */
	public boolean isInMemoryDatabase(String dbKey){
		// Reads the configuration document, not the loaded map, so it also answers for entries
		// that loadDataSources skipped; with no document it returns false.
		if(this.configDocument == null) return false;
		String memoryDB = "";
		String dataSourceKey = "";
		int dataSourceCount = 0 ;
		dataSourceCount = configDocument.getChildLength(configPrefix+"DBService.DataSource");
		//如果只有一段数据源配置，则采用下面的方法获取属性值
		for(int i=0; i<dataSourceCount; i++){
			if(dataSourceCount == 1){
				memoryDB = configDocument.get(configPrefix+"DBService.DataSource.MemoryDB");
				dataSourceKey = configDocument.get(configPrefix+"DBService.DataSource.Key");
			}else{
				memoryDB = configDocument.get(configPrefix+"DBService.DataSource["+i+"].MemoryDB");
				dataSourceKey = configDocument.get(configPrefix+"DBService.DataSource["+i+"].Key");
			}
			// The first entry whose key equals dbKey decides: MemoryDB true in any case gives
			// true, anything else including absent gives false, and later entries with the same
			// key are not checked.
			if(dataSourceKey != null && dataSourceKey.equals(dbKey)){
				if(memoryDB != null && memoryDB.equalsIgnoreCase("true")) return true;
				else return false;
			}
		}
		//数据源KEY不匹配
		return false;
	}
	
	/**
	 * 检测连接所属的数据库类型
	 * @param dataSourceKey
	 * @return dataSourceType
	 */
	public String getDataSourceType(String dataSourceKey){
		if(dataSourceMapping == null||dataSourceMapping.isEmpty()) return DBSERVICE_DATASOURCETYPE_UNKNOWN;
		BasicDataSource dataSource = dataSourceMapping.get(dataSourceKey);
		if(dataSource == null) return DBSERVICE_DATASOURCETYPE_UNKNOWN;
		// Classification is an exact, case-sensitive match on the pool's driver class name; a null
		// name becomes empty and so maps to unknown, like any other driver class.
		String driverClassName = dataSource.getDriverClassName();
		driverClassName = driverClassName==null?"":driverClassName;
		if(driverClassName.equals("oracle.jdbc.driver.OracleDriver")){
			return DBSERVICE_DATASOURCETYPE_ORACLE;
		}else if(driverClassName.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")){
			return DBSERVICE_DATASOURCETYPE_SQLSERVER;
		}else if(driverClassName.equals("com.mysql.jdbc.Driver")){
			return DBSERVICE_DATASOURCETYPE_MYSQL;
		}else if(driverClassName.equals("org.h2.Driver")){
			return DBSERVICE_DATASOURCETYPE_H2;
		}else{
			return DBSERVICE_DATASOURCETYPE_UNKNOWN;
		}
	}
	
	/**
	 * 检测默认数据库类型
	 * @return
	 */
	public String getDefaultDataSourceType(){
		// Same matching as getDataSourceType, applied to the default pool; unknown when no loaded
		// entry was flagged Default.
		if(defaultDataSource == null) return DBSERVICE_DATASOURCETYPE_UNKNOWN;
		String driverClassName = defaultDataSource.getDriverClassName();
		driverClassName = driverClassName==null?"":driverClassName;
		if(driverClassName.equals("oracle.jdbc.driver.OracleDriver")){
			return DBSERVICE_DATASOURCETYPE_ORACLE;
		}else if(driverClassName.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")){
			return DBSERVICE_DATASOURCETYPE_SQLSERVER;
		}else if(driverClassName.equals("com.mysql.jdbc.Driver")){
			return DBSERVICE_DATASOURCETYPE_MYSQL;
		}else if(driverClassName.equals("org.h2.Driver")){
			return DBSERVICE_DATASOURCETYPE_H2;
		}else{
			return DBSERVICE_DATASOURCETYPE_UNKNOWN;
		}
	}
	
	/**
	 * 安全释放数据链接
	 * @param connection
	 */	
	public void releaseDbConnection(Connection connection ){
		// Each release helper accepts null and prints rather than rethrows any exception, so it
		// can sit in a finally block without replacing an exception already in flight.
		try{
			if(connection!=null){
				connection.close();
			}
		}catch(SQLException sqle){
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 安全释放静态执行语句
	 * @param ps
	 */
	public void releaseDbStatement(PreparedStatement ps){
		try{
			// isClosed is checked first, so a statement that is already closed is left alone.
			if(ps!=null&&!ps.isClosed()){
				ps.close();
			}
		}catch(SQLException sqle){
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 安全释放动态执行语句
	 * @param statement
	 */
	public void releaseDbStatement(Statement statement){
		try {
			// A PreparedStatement argument resolves to the more specific overload above at compile
			// time, so this one handles only references typed as Statement.
			if(statement != null &&!statement.isClosed()){
				statement.close();
			}
		}catch(SQLException sqle){
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全释放结果集
	 * @param rs
	 */
	public void releaseDbResultSet(ResultSet rs){
		try{
			// Same null and closed checks as the statement helpers, applied to a result set.
			if(rs!=null&&!rs.isClosed()){
				rs.close();
			}
		}catch(SQLException sqle){
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
