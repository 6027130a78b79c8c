/*
 * Deploys and removes rule packages on disk. deployRulePackage unzips a package archive into a
 * directory named after the package inside the rule base. It copies lib/deploy.jar into a system
 * lib directory under a name that carries a time-stamp tag, and records that tag in deploy.log,
 * with optional info in deploy.xml. deleteRulePackage reads the tag back to find and delete that
 * jar, then empties the package directory. Every path built from the package name goes through
 * checkInsideDirectory first.
 */
package net.sollatec.mland.common.services.ruleservice;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.sollatec.mland.common.utils.file.FileUtil;
import net.sollatec.mland.common.utils.randomutil.RandomUtil;

public class MindCube2CoreService {
	
	private FileUtil fileUtil = new FileUtil();
	
	private RandomUtil randomUtil = new RandomUtil();
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops "/rules2/x" from passing for the base "/rules", and it also rejects the base
	 * itself. Example: base "/rules" with name "../etc" resolves to "/etc" and throws. An
	 * IOException is reported the same way.
	 */
	private void checkInsideDirectory( String basePath , String path ) throws MindCube2CoreException {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator ;
			if ( !target.startsWith(prefix) ){
				throw new MindCube2CoreException("Invalid rulebase name .");
			}
		} catch (IOException e) {
			throw new MindCube2CoreException("Invalid rulebase name .");
		}
	}
	
	/**
	 * Validates every argument before writing anything. It then unpacks into
	 * ruleBasePath/ruleBaseName and copies lib/deploy.jar to systemLibPath as name + tag + ".jar".
	 * The tag is kept in deploy.log so delete, or the next deploy under this name, can rebuild the
	 * jar name.
	 */
	public void deployRulePackage( String ruleBaseName , String rulePackageFilePath , String ruleBasePath , String info , String systemLibPath ) throws MindCube2CoreException {
		if ( ruleBaseName == null || ruleBaseName.equals("") ){
			throw new MindCube2CoreException("Missing rulebase name .");
		}
		if ( rulePackageFilePath == null || rulePackageFilePath.equals("") ){
			throw new MindCube2CoreException("Missing rule package file path .");
		}
		
		//check rule package file.
		if ( fileUtil.isFileExist(rulePackageFilePath) == false  ){
			throw new MindCube2CoreException("Missing rule package file .");
		}
		
		//rule base path.
		if ( ruleBasePath == null || ruleBasePath.equals("") ){
			throw new MindCube2CoreException("Missing rulebase path .");
		}
		if ( fileUtil.isDirectoryExist(ruleBasePath) == false ){
			throw new MindCube2CoreException("Missing rulebase .");
		}
		
		//system lib path.
		if ( systemLibPath == null || systemLibPath.equals("") ){
			throw new MindCube2CoreException("Missing system lib path .");
		}
		if ( fileUtil.isDirectoryExist(systemLibPath) == false ){
			throw new MindCube2CoreException("Missing system lib .");
		}
		
		//unpack the rule package into the rule base
		String deployPath = ruleBasePath + File.separator + ruleBaseName ;
		// Checked before createDirectory, so no directory is created outside the rule base.
		checkInsideDirectory(ruleBasePath, deployPath);
		fileUtil.createDirectory(deployPath);
		// A package deployed before under this name keeps the tag of its jar here until it is replaced.
		byte[] oldTagBytes = fileUtil.readAsBytes(deployPath + File.separator + "deploy.log");
		boolean flag = fileUtil.deCompressFileAsZipToDictory(rulePackageFilePath, deployPath );
		if ( flag != true ){
			throw new MindCube2CoreException("Deploy failed .");
		}
		
		// Example: for package "pkgA" and tag T, the jar becomes systemLibPath + File.separator +
		// "pkgA" + T + ".jar".
		String tag = randomUtil.getTimeStamp("yyyyMMddHHmmss", 9999);
		
		String jarFileFullName = systemLibPath + File.separator + ruleBaseName + tag + ".jar" ;
		checkInsideDirectory(systemLibPath, jarFileFullName);
		
		ArrayList<String> jarFileList = fileUtil.getFileNamesInDirectory(deployPath + File.separator + "lib" );
		if ( jarFileList == null ){
			jarFileList = new ArrayList<String>();
		}
		
		byte[] jarFileBytes = fileUtil.readAsBytes(deployPath + File.separator + "lib" + File.separator + "deploy.jar");
		// The earlier jar and its records give way, since writeAsBytes never overwrites a file.
		if ( oldTagBytes != null && oldTagBytes.length > 0 ){
			// Decoded as UTF-8, the same encoding the tag was written with.
			String oldJarFileFullName = systemLibPath + File.separator + ruleBaseName + new String(oldTagBytes, StandardCharsets.UTF_8) + ".jar" ;
			checkInsideDirectory(systemLibPath, oldJarFileFullName);
			fileUtil.deleteFile(oldJarFileFullName);
			fileUtil.deleteFile(deployPath + File.separator + "deploy.log");
			fileUtil.deleteFile(deployPath + File.separator + "deploy.xml");
		}
		// Written only after the old jar, deploy.log and deploy.xml have been removed.
		fileUtil.writeAsBytes( jarFileFullName , jarFileBytes );
		
		// UTF-8 is a charset every Java platform supports, so the catch blocks below do not run in
		// practice.
		byte[] fileBytes = new byte[0] ;
		try {
			fileBytes = tag.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fileUtil.writeAsBytes( deployPath + File.separator + "deploy.log" , fileBytes );
		
		// deploy.xml is written only for non-empty info. Without it, an older deploy.xml deleted
		// above stays absent.
		if ( info != null && !info.equals("")  ){
			try {
				fileBytes = info.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			fileUtil.writeAsBytes( deployPath + File.separator + "deploy.xml" , fileBytes );
		}
		
	}
	
	/**
	 * Throws before deleting anything unless deploy.log holds a non-empty tag, and the jar name is
	 * rebuilt from that tag exactly as in deployRulePackage.
	 */
	public void deleteRulePackage( String ruleBaseName , String ruleBasePath , String systemLibPath ) throws MindCube2CoreException {
		if ( ruleBaseName == null || ruleBaseName.equals("") ){
			throw new MindCube2CoreException("Missing rulebase name .");
		}
		//rule base path.
		if ( ruleBasePath == null || ruleBasePath.equals("") ){
			throw new MindCube2CoreException("Missing rulebase path .");
		}
		if ( fileUtil.isDirectoryExist(ruleBasePath) == false ){
			throw new MindCube2CoreException("Missing rulebase .");
		}
		
		//system lib path.
		if ( systemLibPath == null || systemLibPath.equals("") ){
			throw new MindCube2CoreException("Missing system lib path .");
		}
		if ( fileUtil.isDirectoryExist(systemLibPath) == false ){
			throw new MindCube2CoreException("Missing system lib .");
		}
		
		String deployPath = ruleBasePath + File.separator + ruleBaseName ;
		// The same containment checks as deployment are applied to the package directory and,
		// below, to the jar path.
		checkInsideDirectory(ruleBasePath, deployPath);
		
		fileUtil.createDirectory(deployPath);
		
		byte[] fileBytes = fileUtil.readAsBytes(deployPath + File.separator + "deploy.log");
		if ( fileBytes == null || fileBytes.length <= 0 ){
			throw new MindCube2CoreException("Missing deploy tag file .");
		}
		String tag = "";
		try {
			tag = new String(fileBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if ( tag == null || tag.equals("") ){
			throw new MindCube2CoreException("Missing deploy tag file .");
		}
		
		
		String jarFileFullName = systemLibPath + File.separator + ruleBaseName + tag + ".jar" ;
		checkInsideDirectory(systemLibPath, jarFileFullName);
			
		// remove jar file
		boolean deleteFlag = fileUtil.deleteFile(jarFileFullName);
		
		// When the immediate delete fails, the jar is scheduled for deletion when the JVM exits,
		// so the package directory below is still cleared.
		if( deleteFlag !=  true ){
			File jarFile = new File( jarFileFullName );
			if ( jarFile != null ){
				jarFile.deleteOnExit();
			}
		}
		
		fileUtil.deleteAllInDirectory(new File(deployPath));
		
	}
	
	public static void main(String args[]){
		
	}

}
