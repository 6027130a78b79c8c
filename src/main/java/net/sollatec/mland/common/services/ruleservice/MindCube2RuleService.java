/*
 * Loads a rule package directory and runs its rules, in a stateless Drools session, against
 * objects the caller passes in. getInstance builds the service and calls loadRulePackage, which
 * checks the package directory and injects class files from the jars under its lib subdirectory.
 * It then injects the loose class files under its classes subdirectory and builds the rule base
 * from its rules subdirectory through MindCube2RuleBase. The lib and classes passes share
 * classBytesMapping: whichever fills it first creates it, and a later put under the same class
 * name replaces the earlier bytes, so a class file under classes wins over a jar entry of the same
 * class. getInstance returns null unless a rule base object results, and each doStatelessService
 * call opens a fresh session and returns the array it was given, or null on failure.
 */
package net.sollatec.mland.common.services.ruleservice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sollatec.mland.common.services.LogService;
import net.sollatec.mland.common.utils.classutil.ClassUtil;
import net.sollatec.mland.common.utils.file.FileUtil;

import org.drools.StatelessSession;

/**
 * Because the constructor is protected, instances normally come from getInstance; a bare instance
 * has a null rulebase, so doStatelessService returns null on it.
 */
public class MindCube2RuleService {
	
	/**
	 * The three subdirectory names are joined to the package path with File.separator, e.g.
	 * package path /data/pkg gives /data/pkg/rules, /data/pkg/classes and /data/pkg/lib on a Unix
	 * system.
	 */
	public static final String RULEBASE	=	"rules";
	
	public static final String CLASSES	=	"classes";
	
	public static final String LIB		=	"lib";
	
	/**
	 * Set only by loadRuleBase, so it stays null when the package directory or its rules
	 * subdirectory is missing; getInstance uses that null to report failure.
	 */
	private MindCube2RuleBase rulebase	=	null;
	
	private String rulePackagePath		=	null;
	
	/**
	 * Class name to class bytes for every parsed class file; null unless the lib or classes directory
	 * listed at least one file.
	 */
	private HashMap<String,byte[]> classBytesMapping	=	null;
	
	private FileUtil fileUtil						=	new FileUtil();
	
	private ClassUtil classUtil						=	new ClassUtil();
	
	/**
	 * May be null; doLog then drops every message, and loading and rule execution proceed without
	 * output.
	 */
	private LogService logService					=	null;

	protected MindCube2RuleService() {
	}
	
	/**
	 * A null or empty rulePackagePath returns null before anything is logged or read; ruleBaseName
	 * is not checked here and is passed through to MindCube2RuleBase as given.
	 */
	public static MindCube2RuleService getInstance(String ruleBaseName,String rulePackagePath,LogService logService){
		if(rulePackagePath==null || rulePackagePath.equals("")){
			return null;
		}
		
		MindCube2RuleService mindCube2RuleService	=	new MindCube2RuleService();
		// The log service has to be set before loadRulePackage runs, or every loading message,
		// including the failure warnings, would be lost.
		mindCube2RuleService.setLogService(logService);
		mindCube2RuleService.loadRulePackage(ruleBaseName,rulePackagePath);
		// Loading reports no result other than this field, so a null rulebase is the only signal
		// that the package, its rules directory or the rule base build failed.
		if(mindCube2RuleService.rulebase==null){
			return null;
		}
		
		return mindCube2RuleService;
	}

	public LogService getLogService() {
		return logService;
	}

	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	
	/**
	 * All logging in this class funnels through here, so a missing LogService silences it in one
	 * place instead of at each call.
	 */
	protected void doLog(int logType,int logLanguage,String logMessage){
		if(logService!=null){
			logService.doLog(logType, logLanguage, logMessage);
		}
	}
	
	/**
	 * The steps run in a fixed order: root check, lib jars, loose classes, rules. Classes are
	 * injected before the rule base is built so that the rules can refer to them, and lib runs
	 * before classes so that loose class files replace jar entries of the same name in
	 * classBytesMapping.
	 */
	private void loadRulePackage(String ruleBaseName,String rulePackagePath){
		// Each message is logged twice with the same logType, once with LOG_LANGUAGE_EN_US and
		// once with LOG_LANGUAGE_ZH_CN.
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , loading rule package : "+ruleBaseName);
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u88c5\u8f7d\u89c4\u5219\u5305\uff1a"+rulePackagePath);
		
		// A missing root directory ends loading with rulebase still null, so getInstance returns
		// null for it.
		if(!fileUtil.isDirectoryExist(rulePackagePath)){
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , rule package path : "+rulePackagePath+" not exist .");
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u89c4\u5219\u5305\u8def\u5f84\uff1a"+rulePackagePath+" \u4e0d\u5b58\u5728\u3002");
			return;
		}
		
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting library ...... ");
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u4f9d\u8d56\u7c7b\u5e93 ...... ");
		String rulePackageLibsPath	=	rulePackagePath+File.separator+LIB;
		// The lib and classes subdirectories are both optional; when either is absent its pass is
		// skipped without a warning.
		if(fileUtil.isDirectoryExist(rulePackageLibsPath)){
			injectRulePackageLibs(rulePackageLibsPath);
		}
		
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting classes ...... ");
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u4f9d\u8d56\u7c7b ...... ");
		String rulePackageClassesPath	=	rulePackagePath+File.separator+CLASSES;
		if(fileUtil.isDirectoryExist(rulePackageClassesPath)){
			loadRulePackageClasses(rulePackageClassesPath);
		}
		
		
		String ruleBasePath	=	rulePackagePath+File.separator+RULEBASE;
		// By this point classes from lib and classes have already been injected; returning here
		// leaves them injected but leaves rulebase null.
		if(!fileUtil.isDirectoryExist(ruleBasePath)){
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , rule package path : "+rulePackagePath+" , rules not exist .");
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u89c4\u5219\u5305\u8def\u5f84\uff1a"+rulePackagePath+" \uff0c\u89c4\u5219\u4e0d\u5b58\u5728\u3002");
			return;
		}
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting rules ...... ");
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u89c4\u5219 ...... ");
		// classBytesMapping is still null here when neither pass found any files to list, so
		// MindCube2RuleBase must accept a null mapping.
		loadRuleBase(ruleBaseName,ruleBasePath,classBytesMapping);
		
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , loading rule package : "+ruleBaseName+" complete .");
		doLog(LogService.LOG_TYPE_INFO,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u88c5\u8f7d\u89c4\u5219\u5305\uff1a"+rulePackagePath+" \u5b8c\u6210\u3002");
	}
	
	/**
	 * Replaces any previous rulebase with whatever MindCube2RuleBase.getInstance returns, which
	 * may be null.
	 */
	private void loadRuleBase(String ruleBaseName,String ruleBasePath,HashMap<String,byte[]> bytesMapping){
		this.rulebase	=	MindCube2RuleBase.getInstance(ruleBaseName, ruleBasePath, bytesMapping, logService);
	}
	
	private void loadRulePackageClasses(String rulePackageClassesPath){
		// Listed names are later appended to rulePackageClassesPath with File.separator, so they
		// are treated as paths relative to the classes directory.
		ArrayList<String> fileNameList	=	fileUtil.getAllFilesInDirectory(rulePackageClassesPath, "");
		// Null and empty listings are treated alike: nothing is injected and the mapping stays
		// as the lib pass left it.
		if(fileNameList==null || fileNameList.isEmpty()){
			
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , rule package classes path : "+rulePackageClassesPath+" , classes not exist .");
			doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u89c4\u5219\u5305\u7c7b\u6587\u4ef6\u8def\u5f84\uff1a"+rulePackageClassesPath+" \uff0c\u7c7b\u4e0d\u5b58\u5728\u3002");
			return;
		}
		
		// lib classes may already be in the mapping
		if(this.classBytesMapping==null){
			this.classBytesMapping	=	new HashMap<String,byte[]>();
		}
		
		String fileName				=	"";
		String filePath				=	"";
		byte[] fileBytes			=	null;
		String logBuffer			=	"";
		String cnlogBuffer			=	"";
		String className			=	"";
		
		// class files whose names contain '$' are injected in a first pass, the others afterwards
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting embeded classes ...... ");
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u5185\u8054\u7c7b ...... ");
		
		// First scan: names containing '$' are collected for injection before the others. A name
		// not ending in .class (compared case-insensitively) is warned about here and again in the
		// second scan, so it produces two warnings per language.
		ArrayList<String> embededClassFiles	=	new ArrayList<String>();
		for(int i=0;i<fileNameList.size();i++){
			fileName	=	fileNameList.get(i);
			if(fileName==null || fileName.equals("")){
				continue;
			}
			
			if(!fileName.toLowerCase().endsWith(".class")){
				logBuffer	=	"file : "+fileName;
				cnlogBuffer	=	"\u6587\u4ef6 : "+fileName;
				
				logBuffer	+=	" is not a java class .";
				cnlogBuffer	+=	" \u4e0d\u662fJAVA\u7c7b\u6587\u4ef6\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer			=		"";
				cnlogBuffer			=		"";
				continue;
			}
			
			// The '$' test looks at the whole relative name, so a directory component containing
			// '$' also puts a file into this first pass.
			if(fileName.indexOf("$")!=-1){
				embededClassFiles.add(fileName);
			}
		}
		
		for(int i=0;i<embededClassFiles.size();i++){
			fileName		=		embededClassFiles.get(i);
			logBuffer		=		"file : "+fileName;
			cnlogBuffer		=		"\u6587\u4ef6 : "+fileName;
			
			filePath		=		rulePackageClassesPath+File.separator+fileName;
			
			// A file that reads as null or zero bytes counts as a load error and is skipped
			// without reaching the class name parser.
			fileBytes		=		fileUtil.readAsBytes(filePath);
			if(fileBytes==null || fileBytes.length<=0){
				logBuffer	+=		" load error .";
				cnlogBuffer	+=		" \u88c5\u8f7d\u5931\u8d25\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			logBuffer			+=		" load success .";
			cnlogBuffer			+=		" \u88c5\u8f7d\u6210\u529f\u3002";
			
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
			
			logBuffer			=		"";
			cnlogBuffer			=		"";
			
			// The class name comes from the bytes, not the file name, so a file named Foo.class
			// that declares bar.Baz is stored and injected as bar.Baz.
			className			=		classUtil.getClassNameFromUnknownCodeBytes(fileBytes);
			
			if(className==null || className.equals("")){
				logBuffer		+=		"Parsing error , unknown class name parse from : "+fileName;
				cnlogBuffer		+=		"\u89e3\u6790\u9519\u8bef\uff0c\u65e0\u6cd5\u89e3\u6790\u7c7b\u540d\u79f0\uff1a "+fileName;
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			// The bytes go into the mapping before injection is tried, so a class whose injection
			// fails is still handed to the rule base through classBytesMapping.
			classBytesMapping.put(className, fileBytes);
			
			// An injection failure skips only this class; the remaining files are still tried, and
			// loading continues to the rules.
			if(!classUtil.dynamicInjectClass(fileBytes)){
				logBuffer		+=		"Inject class : "+className+" failed . ";
				cnlogBuffer		+=		"\u6ce8\u5165\u7c7b : "+className+" \u5931\u8d25\u3002 ";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			logBuffer			+=		"Inject class : "+className+" success . ";
			cnlogBuffer			+=		"\u6ce8\u5165\u7c7b : "+className+" \u6210\u529f\u3002 ";
			
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
			
			logBuffer			=		"";
			cnlogBuffer			=		"";
		}
		
		// Second scan over the same listing: it collects the names without '$', which are injected
		// only after every '$' name has been tried.
		ArrayList<String> commonClassFiles	=	new ArrayList<String>();
		
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting embeded classes ...... ");
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u5185\u8054\u7c7b ...... ");
		
		for(int i=0;i<fileNameList.size();i++){
			fileName	=	fileNameList.get(i);
			if(fileName==null || fileName.equals("")){
				continue;
			}
			
			if(!fileName.toLowerCase().endsWith(".class")){
				logBuffer	=	"file : "+fileName;
				cnlogBuffer	=	"\u6587\u4ef6 : "+fileName;
				
				logBuffer	+=	" is not a java class .";
				cnlogBuffer	+=	" \u4e0d\u662fJAVA\u7c7b\u6587\u4ef6\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer			=		"";
				cnlogBuffer			=		"";
				continue;
			}
			
			if(fileName.indexOf("$")==-1){
				commonClassFiles.add(fileName);
			}
		}
		
		for(int i=0;i<commonClassFiles.size();i++){
			fileName		=		commonClassFiles.get(i);
			if(fileName==null || fileName.equals("")){
				continue;
			}
			
			logBuffer		=		"file : "+fileName;
			cnlogBuffer		=		"\u6587\u4ef6 : "+fileName;
			
			if(!fileName.toLowerCase().endsWith(".class")){
				logBuffer	+=	" is not a java class .";
				cnlogBuffer	+=	" \u4e0d\u662fJAVA\u7c7b\u6587\u4ef6\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer			=		"";
				cnlogBuffer			=		"";
				continue;
			}
			
			filePath		=		rulePackageClassesPath+File.separator+fileName;
			
			// Same reading rule as the first pass: null or empty bytes are logged as a load error
			// and the file is skipped.
			fileBytes		=		fileUtil.readAsBytes(filePath);
			if(fileBytes==null || fileBytes.length<=0){
				logBuffer	+=		" load error .";
				cnlogBuffer	+=		" \u88c5\u8f7d\u5931\u8d25\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			logBuffer			+=		" load success .";
			cnlogBuffer			+=		" \u88c5\u8f7d\u6210\u529f\u3002";
			
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
			
			logBuffer			=		"";
			cnlogBuffer			=		"";
			
			// As in the first pass, the parsed name and not the file name decides the key; a key
			// already filled by a lib jar or by the first pass is overwritten.
			className			=		classUtil.getClassNameFromUnknownCodeBytes(fileBytes);
			
			if(className==null || className.equals("")){
				logBuffer		+=		"Parsing error , unknown class name . ";
				cnlogBuffer		+=		" \u89e3\u6790\u9519\u8bef\uff0c\u65e0\u6cd5\u89e3\u6790\u7c7b\u540d\u79f0\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			classBytesMapping.put(className, fileBytes);
			
			// Injection runs once per class file, in the order of the listing; a failure is logged
			// and the loop moves on.
			if(!classUtil.dynamicInjectClass(fileBytes)){
				logBuffer		+=		" , Inject class : "+className+" failed . ";
				cnlogBuffer		+=		" \uff0c\u6ce8\u5165\u7c7b\uff1a "+className+" \u5931\u8d25\u3002";
				
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
				
				logBuffer		=		"";
				cnlogBuffer		=		"";
				
				continue;
			}
			
			logBuffer			+=		" , Inject class : "+className+" success . ";
			cnlogBuffer			+=		" \uff0c\u6ce8\u5165\u7c7b\uff1a "+className+" \u6210\u529f\u3002";
			
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , "+logBuffer);
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c "+cnlogBuffer);
			
			logBuffer			=		"";
			cnlogBuffer			=		"";
		}
	}
	
	/**
	 * Reads every class file inside each jar of the lib directory, then injects them as
	 * loadRulePackageClasses does: classes whose names contain '$' first, the others afterwards.
	 */
	private void injectRulePackageLibs(String rulePackageLibsPath){
		// Only direct names of the lib directory are listed, and only those ending in .jar
		// (compared case-insensitively) are opened; other files are skipped without a warning.
		ArrayList<String> fileNameList	=	fileUtil.getFileNamesInDirectory(rulePackageLibsPath);
		if(fileNameList==null || fileNameList.isEmpty()){
			return;
		}
		
		if(this.classBytesMapping==null){
			this.classBytesMapping	=	new HashMap<String,byte[]>();
		}
		
		// Format : (jar name + "!" + entry name , class bytes)
		HashMap<String,byte[]> embededClassFiles	=	new HashMap<String,byte[]>();
		HashMap<String,byte[]> commonClassFiles		=	new HashMap<String,byte[]>();
		for(int i=0;i<fileNameList.size();i++){
			String fileName		=	fileNameList.get(i);
			if(fileName==null || !fileName.toLowerCase().endsWith(".jar")){
				continue;
			}
			// Each jar is unpacked whole into memory as entry name to bytes; a null result is
			// logged as a load error and that jar is skipped while the others are still read.
			HashMap<String,byte[]> entryMapping	=	fileUtil.deCompressZipFileAsHashMap(rulePackageLibsPath+File.separator+fileName);
			if(entryMapping==null){
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , file : "+fileName+" load error .");
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c \u6587\u4ef6 : "+fileName+" \u88c5\u8f7d\u5931\u8d25\u3002");
				continue;
			}
			for(String entryName : entryMapping.keySet()){
				// Only entries ending in .class with non-null bytes are kept. The key prefixes the
				// jar name, e.g. util.jar!com/x/A$B.class, so identical entry paths in two jars
				// stay separate until their parsed class names collide in classBytesMapping.
				if(entryName.toLowerCase().endsWith(".class") && entryMapping.get(entryName)!=null){
					(entryName.indexOf("$")!=-1 ? embededClassFiles : commonClassFiles).put(fileName+"!"+entryName, entryMapping.get(entryName));
				}
			}
		}
		
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , injecting embeded classes ...... ");
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6ce8\u5165\u5185\u8054\u7c7b ...... ");
		injectLibClasses(embededClassFiles);
		injectLibClasses(commonClassFiles);
	}
	
	/**
	 * Iteration follows HashMap key order, which is not the order of the jars or of their entries,
	 * so within one pass the injection order is not fixed; when two jars hold the same class,
	 * which one ends up in classBytesMapping depends on that order.
	 */
	private void injectLibClasses(HashMap<String,byte[]> classFiles){
		for(String fileName : classFiles.keySet()){
			byte[] fileBytes	=	classFiles.get(fileName);
			// The key exists only for log messages; as with loose files, the class name is parsed
			// from the bytes.
			String className	=	classUtil.getClassNameFromUnknownCodeBytes(fileBytes);
			if(className==null || className.equals("")){
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , Parsing error , unknown class name parse from : "+fileName);
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c \u89e3\u6790\u9519\u8bef\uff0c\u65e0\u6cd5\u89e3\u6790\u7c7b\u540d\u79f0\uff1a "+fileName);
				continue;
			}
			// Stored before injection, so a class that fails to inject is still passed to the rule
			// base.
			classBytesMapping.put(className, fileBytes);
			if(!classUtil.dynamicInjectClass(fileBytes)){
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , Inject class : "+className+" failed . ");
				doLog(LogService.LOG_TYPE_WARN,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c \u6ce8\u5165\u7c7b : "+className+" \u5931\u8d25\u3002 ");
				continue;
			}
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , Inject class : "+className+" success . ");
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c \u6ce8\u5165\u7c7b : "+className+" \u6210\u529f\u3002 ");
		}
	}
	
	/**
	 * Runs the rule base over the given objects and returns the same array reference, so results
	 * show up only as changes the rules make to those objects. Every failure path logs at DEBUG
	 * level and returns null.
	 */
	public Object[] doStatelessService(Object[] objectArray){
		
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service ...... ");
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1......");
		
		// A null or zero-length array returns null before the rule base is consulted.
		if(objectArray==null || objectArray.length<=0){
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service failed , no input object array . ");
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\u5931\u8d25\uff0c\u65e0\u8f93\u5165\u5bf9\u8c61\u6570\u7ec4\u3002");
			return null;
		}
		
		if(this.rulebase==null){
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service failed , no rule base instance . ");
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\u5931\u8d25\uff0c\u65e0\u89c4\u5219\u5e93\u5bf9\u8c61\u3002");
			return null;
		}
		
		// Both the wrapper and the rule base it holds must exist; either being null returns null.
		if(this.rulebase.getRuleBase()==null){
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service failed , no rule service object . ");
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\u5931\u8d25\uff0c\u65e0\u89c4\u5219\u670d\u52a1\u5bf9\u8c61\u3002");
			return null;
		}
		
		// A new stateless session is created on every call, so nothing is carried over between
		// calls.
		StatelessSession session	=	this.rulebase.getRuleBase().newStatelessSession();
		
		// The begin and stop lines log System.currentTimeMillis values, so the time spent
		// executing is their difference in milliseconds.
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service , begin at : "+System.currentTimeMillis());
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u5f00\u59cb\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\uff1a"+System.currentTimeMillis());
		try{
			session.execute(objectArray);
		}catch(Exception ex){
			ex.printStackTrace();
			
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service failed , execute rule service exception : "+ex);
			doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\u5931\u8d25\uff0c\u6355\u83b7\u5f02\u5e38\uff1a"+ex);
			
			return null;
		}
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service , stop at : "+System.currentTimeMillis());
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u7ed3\u675f\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\uff1a"+System.currentTimeMillis());
		
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_EN_US,"[RuleService] MindCube2 Rule Service , execute stateless rule service complete . ");
		doLog(LogService.LOG_TYPE_DEBUG,LogService.LOG_LANGUAGE_ZH_CN,"[RuleService] \u89c4\u5219\u5305\u670d\u52a1\u5bf9\u8c61\uff0c\u6267\u884c\u65e0\u72b6\u6001\u89c4\u5219\u670d\u52a1\u5b8c\u6210\u3002");
		return objectArray;
	}
}
