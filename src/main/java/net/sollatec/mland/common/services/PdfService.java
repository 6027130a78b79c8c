/*
 * Renders PDF files by running XML data through an XSL stylesheet, whose XSL-FO output Apache FOP
 * turns into a PDF under a configured repository directory. getInstance stores the configuration
 * document and log service, then calls openService. openService checks the repository, FOP
 * user-config file and template directory, maps each .xsl file to its base name, and sets
 * serviceAvailable only after all of that succeeds. createPdf refuses work until that flag is
 * true, finds the template by name, keeps the output path inside the repository and runs the
 * transform. Each message is logged in English and Chinese, and LogService keeps only the
 * configured language.
 */
package net.sollatec.mland.common.services;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import net.sollatec.mland.common.utils.file.FileUtil;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 *  PDF 合成服务
 */
public class PdfService
{
	// 配置文件中的仓系统存储路径
	private String  systemRepository = "";
	
	// FOP用户属性文件路径
	private String fopUserConfigFileFullPath = "";
	
	// XSL模板文件路径
	private String xslTemplateFilePath = "";
	
	// 服务可用标志
	private boolean serviceAvailable = false;
	
	// 存贮装载的模板映射关系（模板名称，模板文件名称）
	private HashMap<String,String> templateMapping = new HashMap<String,String>();
	
	// 依赖的公共对象
	private FileUtil fileUtil = new FileUtil();
	/**
	 * May stay null; doLog then drops every message without error.
	 */
	private LogService logService = null;
	private XConfigurationDocument configDocument = null;
	
	// 本装置实例的配置前缀
	private String configPrefix = "";
	
	/**构造方法，禁止创建工厂实例*/
	protected PdfService(){}
	
	/**
	 * 获取本服务的实例对象
	 * @param configPrefix 本装置实例的配置文件前缀
	 * @param configDocument 配置对象
	 * @param logService 日志服务对象
	 * @return 服务实例，配置对象为空时返回 null
	 */
	public static PdfService getInstance(String configPrefix,XConfigurationDocument configDocument,LogService logService)
	{
		// With no configuration document the result is null, so openService never runs.
		if(configDocument == null) return null;
		
		// 实例化本服务
		PdfService pdfService = new PdfService();
		
		// 获取配置项
		// 如果没有配置前缀
		configPrefix = (configPrefix == null) ? "" : configPrefix;
		// A prefix such as "app" makes openService read "app.PdfService.SystemRepository"; a null
		// or empty prefix reads "PdfService.SystemRepository".
		if(!configPrefix.equals(""))
		{
			pdfService.configPrefix = configPrefix + ".";
		}
		else
		{
			pdfService.configPrefix = "";
		}
		
		// 读取服务框架配置文档信息
		pdfService.setConfigDocument(configDocument);
		
		// 读取服务框架日志信息
		pdfService.setLogService(logService);

		// 构造实例对象
		pdfService.openService();
		
		// The instance is returned whether or not openService succeeded; createPdf checks
		// serviceAvailable and refuses requests while it is false.
		return pdfService;
	}
	
	/* 获取日志服务对象引用 */
	public LogService getLogService()
	{
		return this.logService;
	}
	
	/* 设置日志服务对象引用 */
	public void setLogService(LogService logService)
	{
		this.logService = logService;
	}
	
	/* 获取配置文档对象引用 */
	public XConfigurationDocument getConfigDocument()
	{
		return this.configDocument;
	}
	
	/* 设置配置文档对象引用 */
	public void setConfigDocument(XConfigurationDocument configDocument)
	{
		this.configDocument = configDocument;
	}
	
	/**
	 * 写日志
	 * @param logType 日志类型
	 * @param logLanguage 日志语言
	 * @param logMessage 日志字符串
	 */
	protected void doLog(int logType,int logLanguage,String logMessage)
	{	
		// A null log service means messages are dropped without error.
		if(logService != null)
			logService.doLog(logType, logLanguage, logMessage);
	}
	
	/**
	 * 打开该服务
	 */
	public void openService()
	{
		// 检测参数
		if(configDocument == null)
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] global configuration not exist , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 配置对象不存在，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		
		// 读取该服务配置项
		String systemRepository,fopUserConfigFileFullPath,xslTemplateFilePath;
		// The values are held in locals and copied to the fields only after every check passes. A
		// failed reopen keeps the earlier field values but still sets serviceAvailable to false.
		systemRepository = configDocument.get(configPrefix + "PdfService.SystemRepository");
		fopUserConfigFileFullPath = configDocument.get(configPrefix + "PdfService.FopUserConfigFile");
		xslTemplateFilePath = configDocument.get(configPrefix + "PdfService.XslTemplateRepository");
		
		// 检测配置项
		if(systemRepository == null || systemRepository.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] system repository not configured , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 系统存储路径未设置，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		if(fopUserConfigFileFullPath == null || fopUserConfigFileFullPath.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] fop configuration file path not configured , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] FOP配置文件路径未设置，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		if(xslTemplateFilePath == null || xslTemplateFilePath.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template file path not configured , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板文件路径未设置，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		
		// 检测存储路径，FOP配置文件，模板路径。
		if(! fileUtil.isDirectoryExist(systemRepository))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] system repository not exist , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 系统存储路径不存在，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		// The repository and template path must be existing directories, and the FOP config must
		// be an existing file.
		if(! fileUtil.isFileExist(fopUserConfigFileFullPath))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] fop configuration file not exist , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] FOP配置文件不存在，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		if(! fileUtil.isDirectoryExist(xslTemplateFilePath))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template file path not exist , pdf service unavailable .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板文件路径不存在，PDF服务不可用。");
			
			serviceAvailable = false;
			return;
		}
		
		// 写日志
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_EN_US , "[PDFService] PDF Service , System repository : " + systemRepository);
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF 服务，系统存储路径：" + systemRepository);
		
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_EN_US , "[PDFService] PDF Service , Fop configuration : " + fopUserConfigFileFullPath);
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF 服务，FOP配置文件：" + fopUserConfigFileFullPath);
		
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_EN_US , "[PDFService] PDF Service , Template file path : " + xslTemplateFilePath);
		doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF 服务，模板文件路径：" + xslTemplateFilePath);
		
		// 装载模板
		ArrayList<String> fileNameList = fileUtil.getFileNamesInDirectory(xslTemplateFilePath);
		// A null or empty directory listing makes the service unavailable, even though every path
		// check above passed.
		if(fileNameList != null && ! fileNameList.isEmpty())
		{
			String templateName = "";
			String templateFileName = "";
			for(int i = 0;i < fileNameList.size();i++)
			{
				templateFileName = fileNameList.get(i);
				// 获取扩展名
				if(templateFileName.substring(templateFileName.lastIndexOf(".") + 1,templateFileName.length()).equalsIgnoreCase("xsl"))
				{
					// 获取模板名称
					templateName = templateFileName.substring(0,templateFileName.lastIndexOf("."));
					doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_EN_US , "[PDFService] PDF Service , load template : (" + templateName + " : " + templateFileName + ")");
					doLog(LogService.LOG_TYPE_INFO , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF 服务，装载模板：（" + templateName + " ： " + templateFileName + "）");
					// If two files share a base name, such as "a.xsl" and "a.XSL", the later entry
					// in the listing replaces the earlier one.
					templateMapping.put(templateName, templateFileName);
				}
			}
		}
		else
		{
			serviceAvailable = false;
			return;
		}
		
		// The paths become visible to createPdf only here, at the same moment the service is
		// marked available.
		this.systemRepository = systemRepository;
		this.fopUserConfigFileFullPath = fopUserConfigFileFullPath;
		this.xslTemplateFilePath = xslTemplateFilePath;
		this.serviceAvailable = true;
	}
	
	/**
	 * 利用 XML数据源文档 、 FOP模板名称 合成 PDF文档
	 * @param xmlData XML数据源文档
	 * @param fopTemplateName 模板名称
	 * @param pdfFileName PDF文档名称（相对于系统存储路径）
	 * @return 合成成功返回 true
	 */
	public boolean createPdf(String xmlData,String fopTemplateName,String pdfFileName)
	{
		// flag stays false on every early return and becomes true only after the PDF stream has
		// been written and closed.
		boolean flag = false;
		
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] Begin generate pdf document at : " + System.currentTimeMillis());
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 开始合成PDF文档：" + System.currentTimeMillis());
		
		// 检测服务是否可用
		if(serviceAvailable == false)
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] Pdf service unavailable , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF服务不可用，拒绝请求");
			
			return flag;
		}
		
		// 检测 xml文档，模板名称，pdf文档名称
		if(xmlData == null || xmlData.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] empty xml data source , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 空的XML数据源文档，拒绝请求");
			
			return flag;
		}
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] xml data source : (" + xmlData + ") ");
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] XML数据文档：(" + xmlData + ") ");
		
		if(fopTemplateName == null || fopTemplateName.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] fop template name not found , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板名称未指定，拒绝请求");
			
			return flag;
		}
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] fop template name : (" + fopTemplateName + ") ");
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板名称：(" + fopTemplateName + ") ");
		
		if(pdfFileName == null || pdfFileName.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] pdf document name not found , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF文档名称未指定，拒绝请求");
			
			return flag;
		}
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] pdf document name : (" + pdfFileName + ") ");
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF文档名称：(" + pdfFileName + ") ");
		
		// 从模板映射表中取得模板文件名称
		if(templateMapping == null || templateMapping.isEmpty())
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template mapping not found , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板映射表不存在，拒绝请求");
			
			return flag;
		}
		// Lookup uses the exact case of the name without extension, e.g. "invoice" and not
		// "invoice.xsl" or "Invoice".
		String templateFileName = templateMapping.get(fopTemplateName);
		if(templateFileName == null || templateFileName.equals(""))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template not found , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 无法定位模板，拒绝请求");
			
			return flag;
		}
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template file name : (" + templateFileName + ") ");
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 模板文件名称：(" + templateFileName + ") ");
		
		// 拼接模板路径
		File xslFile = new File(this.xslTemplateFilePath + File.separator + templateFileName);
		if(xslFile == null)
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] template bytes not found , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 无法加载模板，拒绝请求");
			
			return flag;
		}
		
		// 构造PDF文件绝对路径
		String pdfFile = this.systemRepository + File.separator + pdfFileName;
		// The output name is relative to the repository; a name such as "../other/x.pdf" resolves
		// outside it and is refused before any file is opened.
		if(! isInsideRepository(pdfFile))
		{
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] pdf document path outside system repository , request denied .");
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF文档路径不在系统存储路径内，拒绝请求");
			
			return flag;
		}

		// 使用FOP合成PDF
		OutputStream out = null;
		try
		{
			// The output file is opened before FOP is set up, so it is created or truncated even
			// if a later step throws.
			out = new FileOutputStream(pdfFile);
			
			// A new FopFactory is built for each call, and the user config file is read again from
			// its path each time.
			FopFactory fopFactory = FopFactory.newInstance();
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			fopFactory.setUserConfig(this.fopUserConfigFileFullPath);
			// FOP writes the rendered PDF straight into the file stream.
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);

			// Setup XSLT
			TransformerFactory factory = TransformerFactory.newInstance();
			// 禁止XML数据源引用外部DTD与外部实体
			try
			{
				// The restriction on external DTDs is applied where the transformer implementation
				// supports it. Implementations that do not support it throw
				// IllegalArgumentException, and the transform then proceeds without the setting.
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			}
			catch(IllegalArgumentException ignore)
			{
				// 该转换器实现不支持此属性
			}
			// The stylesheet is compiled from the template file on every call; its output must be
			// XSL-FO for FOP to render.
			Transformer transformer = factory.newTransformer(new StreamSource(xslFile));
			
			// Transform of XML source (with UTF-8 encoding) file to PDF format
			InputStream in = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
			Source src = new StreamSource(in);
			// The XSLT result is streamed as SAX events into FOP's handler, so no intermediate FO
			// document is kept.
			Result result = new SAXResult(fop.getDefaultHandler());
			transformer.transform(src, result);
			// The stream is flushed and closed before flag is set; closing it again in finally has
			// no further effect on a FileOutputStream.
			out.flush();
			out.close();

			flag = true;
		}
		catch(Exception e)
		{ 
			// Any failure, including a malformed stylesheet, bad XML, FOP config errors or I/O
			// errors, ends here and leaves flag false.
			e.printStackTrace();
			
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_EN_US , "[PDFService] Generate pdf document failed : " + e.toString());
			doLog(LogService.LOG_TYPE_WARN , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] PDF文档合成失败：" + e.toString());
		}
		finally
		{
			// 合成失败时同样关闭输出流
			if(out != null)
			{
				// A failure while closing is ignored, so it never changes the returned result.
				try { out.close(); } catch(IOException ignore) {}
			}
		}
		
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_EN_US , "[PDFService] After generate pdf document at : " + System.currentTimeMillis());
		doLog(LogService.LOG_TYPE_DEBUG , LogService.LOG_LANGUAGE_ZH_CN , "[PDFService] 结束合成PDF文档：" + System.currentTimeMillis());
		return flag;
	}

	/* 判断文件路径是否位于系统存储路径之内 */
	private boolean isInsideRepository(String filePath)
	{
		try
		{
			// Canonical paths resolve "..", "." and symbolic links, so the comparison is made on
			// real locations.
			String base = new File(this.systemRepository).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/repo2/x.pdf" from matching a
			// base of "/data/repo". A path equal to the repository itself is also rejected.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException e)
		{
			// If a path cannot be resolved, it is treated as outside the repository.
			return false;
		}
	}

	/* 获取系统存储路径 */
	public String getSystemRepository()
	{
		// Returns the empty string until openService has succeeded at least once.
		return this.systemRepository;
	}
	
}
