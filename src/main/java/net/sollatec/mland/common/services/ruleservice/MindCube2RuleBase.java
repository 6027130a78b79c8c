/*
 * Builds a Drools rule base from every rule file in one directory and keeps it alongside a class
 * loader that holds class bytes. The static getInstance configures a package builder to use Janino
 * at Java level 1.6 and then calls doInitialization, which hands off to loadRuleBase. loadRuleBase
 * lists the directory, turns each .xls decision table or .drl file into a DRL string, feeds every
 * string to the shared builder and wraps the builder's package in a new rule base. A failure along
 * this path is logged through the optional log service and gives a null rule base, and getInstance
 * then returns null instead of an instance.
 */
package net.sollatec.mland.common.services.ruleservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sollatec.mland.common.services.LogService;
import net.sollatec.mland.common.utils.file.FileUtil;

import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.compiler.DroolsParserException;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;
import org.drools.decisiontable.InputType;
import org.drools.decisiontable.SpreadsheetCompiler;
import org.drools.rule.builder.dialect.java.JavaDialectConfiguration;

/**
 * Instances are made through getInstance. The protected constructor leaves every field at its
 * default, so an object made directly has no rule base until doInitialization succeeds.
 */
public class MindCube2RuleBase {
    private FileUtil          fileUtil            = new FileUtil();
    private SpreadsheetCompiler spreadsheetCompiler = new SpreadsheetCompiler();
    /**
     * getInstance replaces this with a configured builder. Nothing resets it, so each later
     * loadRuleBase call on the same instance adds its packages on top of those from earlier calls.
     */
    private PackageBuilder     builder             = new PackageBuilder();
    private RuleBase           ruleBase            = null;
    private String            ruleBaseName        = "";
    private String            ruleBasePath        = "";
    /**
     * Holds the class bytes given to getInstance. It is exposed through getClassLoader and can be
     * replaced with setClassLoader.
     */
    private MindCube2ClassLoader classLoader          = null;
    /**
     * May stay null, and then doLog drops every message.
     */
    private LogService logService = null;

    protected MindCube2RuleBase() {
    }

    
    /**
     * Returns null in two cases: a null or empty name, or a rule base that could not be built
     * because of an empty path, a missing directory, no files or a failed package load. For
     * example, getInstance("rules", "", map, log) sets up the builder, skips loading because the
     * path is empty, and returns null.
     */
    public static MindCube2RuleBase getInstance(String ruleBaseName, String ruleBasePath,
            HashMap<String, byte[]> bytesMapping, LogService logService) {
        MindCube2RuleBase mindCube2RuleBase = new MindCube2RuleBase();
        // Set first so that messages from the loading steps below reach the log service.
        mindCube2RuleBase.setLogService(logService);
        if(ruleBaseName == null || ruleBaseName.equals("")){
            return null;
        }
        
        mindCube2RuleBase.ruleBaseName = ruleBaseName;
        
        mindCube2RuleBase.classLoader = new MindCube2ClassLoader();
        mindCube2RuleBase.classLoader.setClassBytesMapping(bytesMapping);
        
        PackageBuilderConfiguration conf = new PackageBuilderConfiguration();
        final JavaDialectConfiguration javaConf = (JavaDialectConfiguration) conf.getDialectConfiguration("java");
        // rule code is compiled with Janino
        javaConf.setCompiler(JavaDialectConfiguration.JANINO);
        javaConf.setJavaLanguageLevel("1.6");
        // in memory builder
        mindCube2RuleBase.builder = new PackageBuilder( conf );
        
        
        // Must run after the builder is replaced above, because loadRuleBase adds every parsed
        // string to that builder.
        mindCube2RuleBase.doInitialization(ruleBasePath);
        if(mindCube2RuleBase.ruleBase == null){
            return null;
        }
        
        // Recorded only on success, so a returned instance always carries the path its rules came
        // from.
        mindCube2RuleBase.ruleBasePath = ruleBasePath;
        return mindCube2RuleBase;
    }
    
    /**
     * @return the logService
     */
    public LogService getLogService() {
        return logService;
    }

    /**
     * @param logService the logService to set
     */
    public void setLogService(LogService logService) {
        this.logService = logService;
    }
    
    /**
     * Callers log each event twice, once for each language code.
     */
    protected void doLog(int logType, int logLanguage, String logMessage){
        if(logService != null){
           logService.doLog(logType,logLanguage,logMessage);
        }
    }

    /**
     * Leaves the current rule base as it is when the path is empty. Otherwise it overwrites the
     * rule base with the result of loadRuleBase, which may be null.
     */
    public void doInitialization(String ruleBasePath) {
        if (ruleBasePath == null || ruleBasePath.equals("")) {
            return;
        }
        ruleBase = loadRuleBase(ruleBasePath);
    }

    /**
     * Works in two passes. First each file name is turned into a DRL string or skipped with a
     * warning, and then each string is parsed into the builder. Whether a rule base comes back is
     * decided by the final package load.
     */
    public RuleBase loadRuleBase(String ruleBasePath) {
        doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , loading rule : " + ruleBasePath);
        doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，装载规则：" + ruleBasePath);
        
        // Checked again here because loadRuleBase is public and can be called without going
        // through doInitialization.
        if (ruleBasePath == null || ruleBasePath.equals("")) {
            System.out.println("Invalid rule base path , fatal error.");
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , rule base path not configured .");
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，规则路径未配置。");
            return null;
        }

        if (!fileUtil.isDirectoryExist(ruleBasePath)) {
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , rule base path not exist .");
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，规则路径不存在。");
            return null;
        }

        // 获取文件名列表
        ArrayList<String> fileNameList = this.fileUtil
                .getFileNamesInDirectory(ruleBasePath);
        // A directory with no listed names ends loading with null before any builder work starts.
        if (fileNameList == null || fileNameList.isEmpty()) {
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , no rule found .");
            doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，规则不存在。");
            return null;
        }

        // 编译文件成drl格式
        String fileName = "";
        byte[] fileBytes = null;
        String drl = "";
        ArrayList<String> drlsArray = new ArrayList<String>();

        // The order of names here is the order in which their DRL strings are added to the builder
        // below.
        for (int i = 0; i < fileNameList.size(); i++) {
            fileName = fileNameList.get(i);
            // Empty names are skipped silently, without the warning that unsupported names get.
            if (fileName == null || fileName.equals("")) {
                continue;
            }

            // 分析是否为xls类型的决策表
            if (fileName.toLowerCase().endsWith(".xls")) {
                doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , Loading decision table : " + fileName);
                doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，装载决策表：" + fileName);
                
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(new File(ruleBasePath + File.separator + fileName));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , no rule file found .");
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，决策表文件不存在。");
                    continue;
                }
                // An exception thrown by compile is not caught here and leaves loadRuleBase, but
                // the finally block closes the stream first.
                try {
                    drl = spreadsheetCompiler.compile(fileInputStream,InputType.XLS);
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , decision table rules : " + drl);
                doLog(LogService.LOG_TYPE_DEBUG, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，决策表规则：" + drl);

                // Empty compiler output is not added, so only tables that produced text reach the
                // builder.
                if (drl == null || drl.equals("")) {
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , decision table load failed .");
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，决策表装载失败。");
                    continue;
                }
            } else if (fileName.toLowerCase().endsWith(".drl")) {
                doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , Loading rule file : " + fileName);
                doLog(LogService.LOG_TYPE_INFO, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，装载规则文件：" + fileName);

                // 读取规则文件
                fileBytes = this.fileUtil.readAsBytes(ruleBasePath + File.separator + fileName);

                // 判断规则文件是否存在
                if (fileBytes == null || fileBytes.length <= 0) {
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , rule file not found .");
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，规则文件不存在。");
                    continue;
                }

                /*
                 * 将utf-8文件首3个字节的bom头替换为空格
                 */
                if (fileBytes != null && fileBytes.length > 3) {
                    if (fileBytes[0] == (byte)0xef) {
                        fileBytes[0] = (byte)0x20;
                    }
                    if (fileBytes[1] == (byte)0xbb) {
                        fileBytes[1] = (byte)0x20;
                    }
                    if (fileBytes[2] == (byte)0xbf) {
                        fileBytes[2] = (byte)0x20;
                    }
                }
                
                // 按utf-8解码规则内容
                try {
                    // The trim also drops any leading or trailing whitespace that the file itself
                    // had.
                    drl = new String(fileBytes, "utf-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , catch UnsupportedEncodingException .");
                    doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，捕获不支持的编码类型异常。");
                    continue;
                }
            } 
            else {
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , unsupported rule file : " + fileName);
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，不支持的规则文件：" + fileName);
                continue;
            }
            // Reached only by a .xls or .drl file that produced text. Each failure path above
            // continues instead.
            drlsArray.add(drl);
        }
        
        // Each string is parsed in its own try block. A parse or IO error in one string is logged
        // together with the full rule text, and the loop goes on to the next string.
        for (int i = 0; i < drlsArray.size(); i++) {
            try {
                builder.addPackageFromDrl(new StringReader(drlsArray.get(i)));
            } catch (DroolsParserException e) {
                e.printStackTrace();
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , build rule : " + drlsArray.get(i) + " catch ParserException : " + e);
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，编译规则 : " + drlsArray.get(i)  + " 捕获解析异常：" + e);
            } catch (IOException e) {
                e.printStackTrace();
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , build rule : " + drlsArray.get(i) + " catch IOException : " + e);
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，编译规则 : " + drlsArray.get(i) + " 捕获输入输出异常：" + e);
            } catch(Exception e) {
                e.printStackTrace();
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , build rule : " + drlsArray.get(i) + " catch Exception : " + e);
                doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，编译规则 : " + drlsArray.get(i) + " 捕获异常：" + e);
            }
        }

        
        // 实例化一个规则对象
        RuleBase ruleBase = null;
        // A package that fails to load, e.g. a rule that does not compile, gives no rule base.
        try {
            ruleBase = RuleBaseFactory.newRuleBase();
            // Takes the package the builder holds after all strings were added, including strings
            // from earlier calls on this instance.
            ruleBase.addPackage(builder.getPackage());
        } catch (Exception e) {
             // Any exception here, whether from creating the rule base or from adding the package,
             // makes the method return null.
             ruleBase = null;
             e.printStackTrace();
             doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "[MountainIV] MindCube2 Rule Base Instance , load rule catch Exception : " + e);
             doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_ZH_CN, "[业务网关] 规则对象，载入规则捕获异常：" + e);
         }
        
        return ruleBase;
        
    }

    /**
     * Null until a load succeeds, and set back to null when doInitialization runs a load that
     * fails.
     */
    public RuleBase getRuleBase() {
        return ruleBase;
    }


    public MindCube2ClassLoader getClassLoader() {
        return classLoader;
    }


    /**
     * @param classLoader the classLoader to set
     */
    public void setClassLoader(MindCube2ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

}
