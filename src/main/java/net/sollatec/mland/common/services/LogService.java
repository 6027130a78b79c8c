/*
 * Filters log messages and writes them through one log4j logger, optionally echoing them to
 * standard output with a timestamp. getInstance reads the level, language and stdout switch from
 * the configuration document under an optional prefix. It also hands the LogService child mapping
 * to log4j's PropertyConfigurator. doLog drops a message unless its language matches the
 * configured one and its type is at or above the configured level, so callers can emit each
 * message in both languages and only one copy is kept.
 */
package net.sollatec.mland.common.services;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import net.sollatec.mland.common.utils.date.DateUtil;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

@SuppressWarnings({"unused","unchecked"})
/**
 *  日志服务
 */
public class LogService
{
	// 日志类型
	public final static int LOG_TYPE_DEBUG = 1;
	// The type values are ordered by severity, DEBUG 1 up to UNKNOWN 5, because doLog compares
	// logType against logLevel numerically.
	public final static int LOG_TYPE_INFO = 2;
	public final static int LOG_TYPE_WARN = 3;
	public final static int LOG_TYPE_FATAL = 4;
	public final static int LOG_TYPE_UNKNOWN = 5;
	
	// 日志语言
	public final static int LOG_LANGUAGE_EN_US = 1;
	public final static int LOG_LANGUAGE_ZH_CN = 2;
	
	// 日志对象
	private final static Logger logger = Logger.getLogger(LogService.class.getName());
	
	// 依赖的公共对象
	private DateUtil dateUtil = new DateUtil();
	
	// 控制日志输出方式，缺省不输出到标准输出
	private boolean doSystemOut = false;
	
	// 日志级别与语言
	private int logLevel = LOG_TYPE_WARN;			// 缺省的时候 ， log level 为 WARN 级别
	private int logLanguage = LOG_LANGUAGE_EN_US;		// 缺省的时候 ， log language 为 en_US
	
	// 本装置实例的配置前缀
	private String configPrefix = "";
	
	// A null or empty mapping leaves log4j's current configuration as it is; otherwise every entry
	// is copied into Properties and applied, which reconfigures log4j's logger repository, not
	// just this instance.
	protected LogService(HashMap<String,String> configMapping)
	{
		if(configMapping != null && ! configMapping.isEmpty())
		{
			Properties p = new Properties();
			// 向properties对象里面塞值
			p.putAll(configMapping);
			// 配置log4j
			PropertyConfigurator.configure(p);
		}
	}
	
	/**
	 * 获取本服务类的实例对象
	 * @param configPrefix 本装置实例的配置文件前缀
	 * @param configDocument 服务框架的配置对象
	 * @return 服务实例，配置对象为空时返回 null
	 */
	public static LogService getInstance(String configPrefix,XConfigurationDocument configDocument)
	{
		// With no configuration document the result is null rather than a default instance, so
		// callers must check it.
		if(configDocument == null) return null;
		
		// 如果没有配置前缀
		configPrefix = (configPrefix == null) ? "" : configPrefix;
		// A prefix such as "app" becomes "app." so keys read as "app.LogService.logLevel"; a null
		// or empty prefix reads plain "LogService.logLevel".
		if(!configPrefix.equals(""))configPrefix += ".";
		
		// 获取配置项
		LogService logService = new LogService(configDocument.getChildMapping(configPrefix + "LogService."));
		
		// 如果配置前缀非空，则在该实例中进行存贮
		logService.configPrefix = configPrefix;
		
		// 获取系统输出开关
		String doSystemOut = configDocument.get(configPrefix + "LogService.doSystemOut");
		doSystemOut = (doSystemOut == null) ? "false" : doSystemOut;
		// Only a case-insensitive "true" turns the stdout echo on; a missing value or any other
		// text leaves it off.
		logService.setDoSystemOut((doSystemOut.equalsIgnoreCase("true")) ? true : false);
		
		// 获取日志等级与语言
		String logLevel = configDocument.get(configPrefix + "LogService.logLevel");
		// A missing level keeps the WARN default; a name that matches none below ends as UNKNOWN (5).
		logLevel = (logLevel == null || logLevel.equals("")) ? "warn" : logLevel;
		String logLanguage = configDocument.get(configPrefix + "LogService.logLanguage");
		// Any language other than en_US or zh_CN, compared case-insensitively, falls back to en_US
		// below.
		logLanguage = (logLanguage == null) ? "en_US" : logLanguage;
		// 设置日志级别
		if(logLevel.equalsIgnoreCase("debug"))
			logService.setLogLevel(LogService.LOG_TYPE_DEBUG);
		else if(logLevel.equalsIgnoreCase("info"))
			logService.setLogLevel(LogService.LOG_TYPE_INFO);
		else if(logLevel.equalsIgnoreCase("warn"))
			logService.setLogLevel(LogService.LOG_TYPE_WARN);
		else if(logLevel.equalsIgnoreCase("fatal"))
			logService.setLogLevel(LogService.LOG_TYPE_FATAL);
		else
			logService.setLogLevel(LogService.LOG_TYPE_UNKNOWN);
		// 设置语言
		if(logLanguage.equalsIgnoreCase("en_US"))
			logService.setLogLanguage(LogService.LOG_LANGUAGE_EN_US);
		else if(logLanguage.equalsIgnoreCase("zh_CN"))
			logService.setLogLanguage(LogService.LOG_LANGUAGE_ZH_CN);
		else
			logService.setLogLanguage(LOG_LANGUAGE_EN_US);
		
		return logService;
	}
	
	/* 获取 日志 级别 */
	public int getLogLevel()
	{
		return logLevel;
	}
	
	/* 设置日志级别 */
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	
	/* 获取日志语言 */
	public int getLogLanguage()
	{
		return this.logLanguage;
	}
	
	/* 设置日志语言 */
	public void setLogLanguage(int logLanguage)
	{
		this.logLanguage = logLanguage;
	}

	/* 获取系统输出开关 */
	public boolean isDoSystemOut()
	{
		return doSystemOut;
	}

	/* 设置系统输出开关 */
	public void setDoSystemOut(boolean doSystemOut)
	{
		this.doSystemOut = doSystemOut;
	}
	
	/**
	 * 执行日志写入，若配置了系统输出则在此向标准输出写日志
	 * @param logType 日志类型
	 * @param logLanguage 日志语言
	 * @param logMessage 日志字符串
	 */
	public void doLog(int logType,int logLanguage,String logMessage)
	{
		// Messages in the other language are discarded here, so paired English and Chinese calls
		// produce a single entry.
		if(logLanguage != this.logLanguage) return;
		if(logMessage == null || logMessage.equals("")) return;
		
		// The timestamp is used only by the stdout echo; log4j output uses its own layout.
		String timeStamp = dateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
		// Example with level WARN (3): DEBUG (1) and INFO (2) are dropped, while WARN and FATAL
		// (4) pass. With level UNKNOWN (5) only types of 5 or more pass, and they reach the last
		// branch. log4j's own threshold still applies after this check.
		if(logType >= logLevel)
		{
			if(logType == LogService.LOG_TYPE_DEBUG)
			{
				logger.debug(logMessage);
				if(doSystemOut) System.out.println("[ DEBUG " + timeStamp + " ] " + logMessage);
			}
			else if(logType == LogService.LOG_TYPE_INFO)
			{
				logger.info(logMessage);
				if(doSystemOut) System.out.println("[ INFO " + timeStamp + " ] " + logMessage);
			}
			else if(logType == LogService.LOG_TYPE_WARN)
			{
				logger.warn(logMessage);
				if(doSystemOut) System.out.println("[ WARN " + timeStamp + " ] " + logMessage);
			}
			else if(logType == LogService.LOG_TYPE_FATAL)
			{
				logger.fatal(logMessage);
				if(doSystemOut) System.out.println("[ FATAL " + timeStamp + " ] " + logMessage);
			}
			else
			{
				// Any type outside 1 to 4 that passes the level check is written at log4j INFO
				// with a marker prefix.
				logger.info("{unknown log type}" + logMessage);
				if(doSystemOut) System.out.println("[ UNKNOWN " + timeStamp + " ] " + logMessage);
			}
		}
	}
	
}
