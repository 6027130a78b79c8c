/*
 * Keeps shared objects in a thread-safe in-memory map keyed by string, writing a debug log line in
 * English and one in Chinese for every put and get. getInstance builds the service and attaches an
 * optional log service; a null configuration document makes it return null, and the document is
 * not otherwise read.
 */
package net.sollatec.mland.common.services;

import java.util.concurrent.ConcurrentHashMap;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

public class CacheService {

	//缓存对象映射表
	//Format : (CacheKey,Object)
	private ConcurrentHashMap<String,Object> cacheMapping = new ConcurrentHashMap<String,Object>();
	//日志服务对象
	private LogService logService = null;

	/**
	 * 创建缓存管理服务对象，配置文档为空时返回null
	 * @return
	 */
	public static CacheService getInstance(XConfigurationDocument configDoc,LogService log){
		CacheService cacheService = null;
		// Callers must check for null, since a missing configuration document produces no service.
		if(configDoc==null) return null;
		cacheService = new CacheService();
		cacheService.setLogService(log);
		return cacheService;
	}
	
	/**
	 * 缓存管理服务类构造器
	 */
	protected CacheService(){
		
	}

	/**
	 * 获取日志服务对象
	 * @return
	 */
	public LogService getLogService() {
		return logService;
	}

	/**
	 * 设置日志服务对象
	 * @param logService
	 */
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	
	/**
	 * 记录日志
	 * @param logType
	 * @param logLang
	 * @param message
	 */
	protected void doLog(int logType,int logLang,String message){
		// A null log service simply disables logging, so passing null to getInstance is allowed.
		if(logService != null){
			logService.doLog(logType, logLang, message);
		}
	}

	/**
	 * 保存对象进入缓存映射表，空对象不保存
	 * @param key
	 * @param obj
	 */
	public void putCacheObject(String key,Object obj){
		doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] Put cache object : (" + key + ":+" + obj + ")");
		doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 存入缓存对象：（" + key + "：+" + obj + "）");
		// Both log lines are written before this check, so a null object is still logged but never
		// stored; the key keeps whatever value it held before, or stays absent.
		if(obj == null) return;
		cacheMapping.put(key, obj);
	}
	
	/**
	 * 从缓存映射表获取缓存对象
	 * @param key
	 * @return
	 */
	public Object getCacheObject(String key){
		doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] Get cache object : (" + key + ")");
		doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 获取缓存对象：（" + key + "）");
		// Returns null for a key never stored; a null key makes ConcurrentHashMap throw
		// NullPointerException, here and in putCacheObject.
		return cacheMapping.get(key);
	}
	
}
