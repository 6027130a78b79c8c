/*
 * Loads the rule packages found under a configured directory and passes stateless rule calls to
 * them by package name. getInstance builds the service, sets its document and log service, then
 * calls openService. openService reads the rule base path from the configuration, and
 * loadRuleService creates one MindCube2RuleService per sub-directory, storing each in
 * ruleServiceMapping under the directory name. doRuleService looks a package up in that map and
 * forwards the object array to it. A failure at any loading stage is logged and leaves the map
 * partly filled or empty, and doRuleService then returns null for the packages that are missing.
 */
package net.sollatec.mland.common.services;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sollatec.mland.common.services.ruleservice.MindCube2RuleService;
import net.sollatec.mland.common.utils.file.FileUtil;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

public class RuleService {

	/**
	 * May stay null, and doLog then drops every message.
	 */
	private LogService logService = null;
	
	private XConfigurationDocument configDocument = null;
	
	/**
	 * Filled only by loadRuleService and keyed by sub-directory name. A package whose instance
	 * came back null is absent, so lookups for it find nothing.
	 */
	HashMap<String, MindCube2RuleService> ruleServiceMapping = new HashMap<String, MindCube2RuleService>() ;
	
	private FileUtil fileUtil = new FileUtil();

	/**
	 * Either empty or ending in ".", so openService can put it straight in front of a
	 * configuration key.
	 */
	private String configPrefix = "";
	
	/**
	 * Instances come from getInstance or from subclasses.
	 */
	protected RuleService(){
		
	}
	
	/**
	 * Returns null when there is no configuration document, and otherwise an instance that has
	 * already tried to load its packages. For example, prefix "app" gives the key
	 * "app.RuleService.RuleBaseUri", while a null or empty prefix gives "RuleService.RuleBaseUri".
	 */
	public static RuleService getInstance( String configPrefix , XConfigurationDocument configDocument , LogService logService ){
		if ( configDocument == null ){
			return null;
		}
		RuleService ruleService = new RuleService();
		configPrefix = configPrefix == null ? "" : configPrefix;
		if(!configPrefix.equals(""))
			ruleService.configPrefix  = configPrefix + "." ;
		else
			ruleService.configPrefix  = "" ;
		// The document and log service must be set before openService, because it reads the former
		// and logs through the latter.
		ruleService.setConfigDocument(configDocument );
		ruleService.setLogService(logService);
		ruleService.openService();
		return ruleService;
	}
	
	public LogService getLogService() {
		return logService;
	}

	public void setLogService(LogService logService) {
		this.logService = logService;
	}

	public XConfigurationDocument getConfigDocument() {
		return configDocument;
	}

	public void setConfigDocument(XConfigurationDocument configDocument) {
		this.configDocument = configDocument;
	}
	
	/**
	 * Without a log service, messages are dropped silently. Each event is logged twice, with the
	 * same text under LOG_LANGUAGE_EN_US and LOG_LANGUAGE_ZH_CN.
	 */
	protected void doLog( int logType , int logLanguage , String logMessage ){
		if ( logService != null ){
			logService.doLog(logType, logLanguage, logMessage );
		}
	}
	
	/**
	 * Calling this again reloads into the same map: put replaces packages with the same name, but
	 * nothing removes entries whose directories have gone.
	 */
	public void openService(){
		if ( configDocument == null ){
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[RuleService] global configuration not exist , rule service unavailable ." );
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 配置对象不存在，规则服务不可用。" );
			return  ;
		}
		// The value is used directly as a file-system directory path.
		String ruleBaseUri = configDocument.get( configPrefix + "RuleService.RuleBaseUri");
		
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule base uri : " + ruleBaseUri + "" );
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，规则库路径：" + ruleBaseUri + "" );
		
		loadRuleService(ruleBaseUri);
	}
	
	
	private void loadRuleService( String ruleBaseUri ){
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , loading rule base : " + ruleBaseUri + "" );
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，装载规则库：" + ruleBaseUri + "" );
		if ( ruleBaseUri == null || ruleBaseUri.equals("") ){
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule base uri not configured ." );
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，规则库路径未设置。" );
			return ;
		}
		String rulebaseUriFullPath = ruleBaseUri ;
		
		if ( fileUtil.isDirectoryExist(rulebaseUriFullPath) ==  false ){
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule base uri not exist ." );
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，规则库路径不存在。" );
			return ;
		}
		
		ArrayList<String> directoryList = fileUtil.getDirNamesInDirectory(rulebaseUriFullPath);
		
		if ( directoryList == null || directoryList.size() <= 0 ){
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule base not exist ." );
			doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，规则库不存在。" );
			return ;
		}else{
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule package count " +  directoryList.size()  );
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，装载规则包数量：" +  directoryList.size()  );
		}
		
		// each sub directory of the rule base is one rule package
		String ruleBaseName = "" , ruleBasePath = "";
		for ( int i = 0 ; i < directoryList.size() ; i ++ ){
			ruleBaseName = directoryList.get(i);
			// Example: base "/rules" and package "pkgA" give "/rules" + File.separator + "pkgA".
			ruleBasePath = rulebaseUriFullPath + File.separator + ruleBaseName ;
			
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule package : " + ruleBaseName  );
			doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，装载规则包：" + ruleBaseName  );
			// Each package shares this service's log service. A null result is logged and skipped,
			// so one package that fails does not stop the rest from loading.
			MindCube2RuleService ruleService = MindCube2RuleService.getInstance(ruleBaseName , ruleBasePath , logService );
			if ( ruleService == null ){
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , rule package : " + ruleBaseName + " loading failed ." );
				doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，规则包：" + ruleBaseName + " 装载失败。" );
			}else{
				ruleServiceMapping.put(ruleBaseName, ruleService);
			}
		}
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[RuleService] Rule Service , loading rule base : " + ruleBaseUri + " complete ." );
		doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[RuleService] 规则服务，装载规则库："  + ruleBaseUri + " 完成。" );
	}
	
	
	/**
	 * Returns null for an empty name, a null array, or a package that was never loaded. Otherwise
	 * it returns whatever the package's doStatelessService returns.
	 */
	public Object[] doRuleService( String ruleBaseName , Object[] objectArray ){
		if ( ruleBaseName == null || ruleBaseName.equals("") ){
			return null;
		}
		if( objectArray == null ){
			return null ;
		}
		MindCube2RuleService ruleService = ruleServiceMapping.get(ruleBaseName) ;
		if ( ruleService == null ){
			return null;
		}
		Object[] returnObjectArray = null ;
		
		returnObjectArray = ruleService.doStatelessService(objectArray);
		
		return returnObjectArray ;
	}
	
	
	
}
