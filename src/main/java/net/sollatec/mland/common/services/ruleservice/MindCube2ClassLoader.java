/*
 * A class loader that defines classes from an in-memory map of class names to bytecode and passes
 * every other request to a second loader. setOrginalClassLoader must be called before resources
 * are requested or a class outside the map is loaded, since those calls go straight to that
 * loader. Classes it defines are cached in classMap, so each name is defined once per loader
 * instance.
 */
package net.sollatec.mland.common.services.ruleservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import net.sollatec.mland.common.utils.classutil.ClassUtil;

public class MindCube2ClassLoader extends ClassLoader{
	
	/**
	 * Checked first because a class loader cannot define the same class name twice.
	 */
	private HashMap<String,Class> classMap = new HashMap<String,Class>() ;
	private HashMap<String,byte[]> bytesMap = new HashMap<String,byte[]>() ;
	private ClassLoader orginalClassLoader = null ;
	
	private ClassUtil classUtil = new ClassUtil();
	
	/**
	 * A null argument resets the mapping to an empty map. Otherwise the caller's map object is
	 * kept and used from then on.
	 */
	public void setClassBytesMapping( HashMap<String,byte[]> bytesMap ){
		if ( bytesMap == null ){
			this.bytesMap = new HashMap<String,byte[]>() ;
		}else{
			this.bytesMap = bytesMap;
		}
		
	}
	
	public void setOrginalClassLoader( ClassLoader orginalClassLoader ){
		this.orginalClassLoader = orginalClassLoader ;
	}
	
	public URL getResource(String name) {

		return orginalClassLoader.getResource(name);
	}
	
	public InputStream getResourceAsStream(String classUri){
		// The resource path is turned into a class name so that class files held in memory can be
		// served as streams.
		String className = classUtil.generateClassName(classUri);
		
		byte[] bytes = null;
		bytes = bytesMap.get(className);
		if( bytes != null ){
			return new ByteArrayInputStream(bytes);
		}
		return orginalClassLoader.getResourceAsStream(classUri);
	}
	
	public Enumeration<URL> getResources(String name) throws IOException{
		try {
			return orginalClassLoader.getResources(name);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	// lookup order: already defined classes, system classes, own class bytes, original loader
	public Class loadClass( String className ) throws ClassNotFoundException{
		if ( className == null || className.equals("") ){
			return null;
		}
		
		Class tempClass = null ;
		
		tempClass = classMap.get(className);
		if ( tempClass != null ){
			return tempClass;
		}
		
		try{
			// findSystemClass throws when the class is not found, and the empty catch lets the
			// search go on. On success it is called a second time.
			if ( findSystemClass(className) != null ){
				return findSystemClass(className);
			}
		}catch( ClassNotFoundException e ){}
		
		byte[] bytes = bytesMap.get(className);
		if ( bytes == null ){
			return orginalClassLoader.loadClass(className);
		}
		
		// Defining the class with this loader makes its own references resolve back through this
		// loadClass.
		Class theClass = defineClass(className, bytes, 0, bytes.length);
		if (theClass == null)
			throw new ClassFormatError();
		classMap.put(className, theClass);
		return theClass;
		
	}
	
	/**
	 * Prints the stack trace and returns null when the class is not a system class.
	 */
	public Class findClassInSystemDomain( String className ){
		try {
			return super.findSystemClass(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
