/*
 * Converts between class names and resource paths, and loads, instantiates or inspects classes
 * from names or raw bytecode. Name-based loading goes through Class.forName. Byte-array loading
 * goes through the per-instance MLandClassLoader, which caches each defined class by name, so
 * repeated calls on the same ClassUtil get the first Class back. Javassist's shared default
 * ClassPool reads class names and interfaces from bytecode and injects classes into the JVM. Most
 * failures are printed and turned into "", null or false rather than thrown.
 */
package net.sollatec.mland.common.utils.classutil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

/**
 * 类相关基础方法
 */
public class ClassUtil {
  /**
   * Each ClassUtil owns its own loader and therefore its own name cache, so bytes defined through
   * two ClassUtil instances produce two separate Class objects unless the name resolves through
   * the system loader.
   */
  private MLandClassLoader mlandClassLoader= new MLandClassLoader();

  /**
   * 根据资源路径生成版型名称
   * 最后一定要包含.class
   * @param classUri 类资源正确路径
   * @return 类名称
   */
  public String  generateClassName(String classUri){
    // Null or empty input gives "" rather than an exception.
    if( classUri == null || classUri.equals("")) {
      return "";
    }
    // Only names ending in ".class" are accepted; anything else also gives "".
    if( !classUri.endsWith(".class")){
      return "";
    }

    String buffer = classUri;
    // Only one separator kind is converted: if the path has any '/', backslashes are left in
    // place. Example: "pkg/NewClass.class" becomes "pkg.NewClass.class", then "pkg.NewClass" after
    // the suffix is stripped below.
    if (buffer.indexOf("/") != -1) {
      buffer = buffer.replaceAll("/", ".");
    } else if (buffer.indexOf("\\") != -1) {
      // The regex "\\\\" matches one literal backslash.
      buffer = buffer.replaceAll("\\\\", ".");
    } else {
      buffer = buffer.replaceAll("/", ".");
    }
    // The pattern is anchored to the end, so only the trailing suffix goes; "a/classes/B.class"
    // gives "a.classes.B".
    buffer = buffer.replaceAll("\\.class$", "");
    return buffer;
  }

  /**
   * 根据资源路径生成java文件版型名称
   * @param classUri 类资源正确路径
   * @return 类名称
   */
  public String  generateSourceClassName(String classUri) {
    // There is no suffix check here, so a path without ".java" still comes back with its
    // separators turned into dots.
    if( classUri == null || classUri.equals("")) {
      return "";
    }

    String buffer = classUri;
    if (buffer.indexOf("/") != -1) {
      buffer = buffer.replaceAll("/", ".");
    } else if (buffer.indexOf("\\") != -1) {
      buffer = buffer.replaceAll("\\\\", ".");
    } else {
      buffer = buffer.replaceAll("/", ".");
    }
    // Only a trailing ".java" is removed; "pkg\\A.java" gives "pkg.A".
    buffer = buffer.replaceAll("\\.java$", "");
    return buffer;
  }

  /**
   * 根据类名称生成类资源路径
   * @param className 类名称，最后包含".class"字样
   * @return 例如"pkg/NewClass.class"
   */
  public String  generateClassUriPath(String className) {
    if( className == null|| className.equals("") ) {
      return "";
    }
    if( !className.endsWith(".class")){
      return "";
    }

    String buffer = "";
    // The name is cut at the last ".class", which the endsWith check above guarantees exists.
    // Example on a '/' system: "pkg.NewClass.class" gives "pkg/NewClass.class".
    buffer = className.substring(0,className.lastIndexOf(".class"));
    if (File.separator.equals("/")) {
      // The pattern "\\." matches a literal dot, since a bare "." would match every character.
      buffer = buffer.replaceAll("\\.",File.separator);
    } else if (File.separator.equals("\\")) {
      // In a replacement string a backslash escapes the next character, so the extra "\\" makes
      // the result one literal backslash; a lone backslash as the replacement would throw
      // IllegalArgumentException.
      buffer = buffer.replaceAll("\\.","\\"+File.separator);
    } else {
      buffer = buffer.replaceAll("\\.",File.separator);
    }
    // The suffix was cut before the dots were replaced, so it is added back to keep its dot.
    buffer = buffer + ".class";
    return buffer;
  }

  /**
   * 生成类资源领地路径
   * @param className 类名称，最后包含".class"字样
   * @return 领地路径
   */
  public String  generateClassUriDomainPath(String className){
    if( className == null|| className.equals("") ) {
      return "";
    }
    if( !className.endsWith(".class") ){
      return "";
    }

    String buffer = "";
    // The suffix and then the last name segment are removed, leaving the package directory:
    // "pkg.sub.A.class" gives "pkg.sub.A", then "pkg.sub", then "pkg/sub" on a '/' system.
    // "A.class" has no package dot and gives "A".
    buffer = className.substring(0,className.lastIndexOf(".class"));
    if( buffer.indexOf(".") != -1){
      buffer = buffer.substring(0,buffer.lastIndexOf("."));
    }
    if (File.separator.equals("/")) {
      buffer = buffer.replaceAll("\\.",File.separator);
    } else if (File.separator.equals("\\")) {
      buffer = buffer.replaceAll("\\.","\\"+File.separator);
    } else {
      buffer = buffer.replaceAll("\\.",File.separator);
    }
    return buffer;
  }

  /**
   * 动态加载JVM内置由源文件或者打包文件(例如压缩包，知道的类型有.class,.jar,.war,.ear,.zip)指定的实体Class
   * @param className
   * @return
   */
  public Class dynamicLoadClass( String className){
    if( className == null || className.equals("")){
      return null;
    }

    Class dynamicClass = null;
    try {
      // Class.forName resolves through the loader that loaded ClassUtil and runs static
      // initializers; a missing class is printed and null is returned.
      dynamicClass = Class.forName(className);
    } catch (ClassNotFoundException cnfe){
      cnfe.printStackTrace();
    }
    return dynamicClass;
  }

  /**
   * 动态加载未知加载路径的类
   * A：这个类没有显式打包，例如在github那种未经过编译的java项目，或者是类需要在运行期动态创建的
   * @param className
   * @param byteCode
   * @return
   */
  public Class dynamicLoadClass( String className,byte[] byteCode){

    if( className == null || className.equals("")){
      return null;
    }
    if( byteCode == null || byteCode.length < 0){
      return null;
    }

    Class dynamicClass = null;
    try {
      // If this loader already defined the name, the cached class comes back and the new bytes are
      // ignored; a name the system loader can resolve also wins over the bytes.
      dynamicClass = mlandClassLoader.loadClass(className,byteCode);
    } catch ( ClassFormatError cfe){
      cfe.printStackTrace();
    } catch ( IndexOutOfBoundsException iobe){
      iobe.printStackTrace();
    } catch ( SecurityException se){
      se.printStackTrace();
    }
    return dynamicClass;
  }

  /**
   * 获取类目前实现的接口
   * @param dynamicClass
   * @return 目前实现的接口
   */
  public Class[] getImplementedInterface(Class dynamicClass){
    if( dynamicClass == null ) return null;

    Class[] theInterfaces = null;
    // getInterfaces lists only interfaces declared directly on this class, not those of
    // superclasses.
    theInterfaces =  dynamicClass.getInterfaces();
    return theInterfaces;
  }

  /**
   *判断类实现某个接口
   * @param dynamicClass 检查的类
   * @param interfaceName 某个接口的类全名称
   * @return
   */
  public boolean isImplementInterface(Class dynamicClass,String interfaceName){
    if( dynamicClass == null ) return false;
    if( interfaceName == null || interfaceName.equals("")) return  false;

    Class[] theInterfaces = null;
    theInterfaces =  dynamicClass.getInterfaces();
    boolean flag = false;
    String tempName = "";
    // The match is on fully qualified names of direct interfaces only, so an interface inherited
    // from a superclass gives false.
    for ( int i = 0 ; i <theInterfaces.length;i++) {
      tempName = theInterfaces[i].getName();
      if( interfaceName.equals(tempName)){
        flag = true;
        break;
      }
    }
    return flag;
  }

  /**
   * 通过加载类资源创建一个动态类实例
   * @param className
   * @return
   */
  public Object dynamicCreateObject(String className) {
    if (className == null || className.equals("")) {
      return null;
    }

    Class dynamicClass = null;
    Object object = null;
    try {
      dynamicClass = Class.forName(className);
      if(dynamicClass !=null){
        // Requires an accessible no-argument constructor; otherwise the caught exception is
        // printed and null is returned.
        object = dynamicClass.newInstance();
      }
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    } catch(IllegalAccessException iae){
      iae.printStackTrace();
    } catch( InstantiationException ie){
      ie.printStackTrace();
    }
    return object;
  }

  /**
   * 创建一个未知的类的实例(例如在github上下载下来的类)
   * @param className 类名称
   * @param byteCode 代码
   * @return
   */
  public Object dynamicCreateObject(String className,byte[] byteCode) {
    if (className == null || className.equals("")) {
      return null;
    }
    if( byteCode == null || byteCode.length < 0){
      return null;
    }

    Class dynamicClass = null;
    Object object = null;
    try {
      // Uses the same cached lookup as dynamicLoadClass(String, byte[]), so a second call with the
      // same name instantiates the first definition.
      dynamicClass = mlandClassLoader.loadClass(className,byteCode);
      if(dynamicClass !=null){
        object = dynamicClass.newInstance();
      }
    } catch ( ClassFormatError cfe){
      System.out.println( cfe.toString());
    } catch ( IndexOutOfBoundsException iobe){
      System.out.println( iobe.toString());
    } catch ( SecurityException se){
      System.out.println( se.toString());
    } catch (IllegalAccessException iae) {
      iae.printStackTrace();
    } catch (InstantiationException ie) {
      ie.printStackTrace();
    }
    return object;
  }

  /**
   * 根据字节码得到类名称
   * @param codeBytes 字节码
   * @return
   */
  public String getClassNameFromUnknownCodeBytes(byte[] codeBytes){
    if( codeBytes == null || codeBytes.length <= 0){
      return "";
    }
    // The default ClassPool is shared by the whole JVM; makeClass registers the parsed class
    // there, which is why it is detached before returning.
    ClassPool cp = ClassPool.getDefault();
    CtClass cc = null;
    ByteArrayInputStream inputStream = new ByteArrayInputStream(codeBytes);
    try {
      cc = cp.makeClass(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } catch ( RuntimeException e) {
      e.printStackTrace();
      return "";
    }
    // getName returns the qualified name including the package, e.g. "pkg.A".
    String className = cc.getName();
    cc.detach();
    return className;
  }

  /**
   * 根据代码提取类的FullName(如果属于内置类或者有设置包名称)
   * @param codeBytes
   * @return
   */
  public String getClassFullNameFromUnknownCodeBytes(byte[] codeBytes){
    if( codeBytes == null || codeBytes.length <= 0){
      return "";
    }
    ClassPool cp = ClassPool.getDefault();
    CtClass cc = null;
    ByteArrayInputStream inputStream = new ByteArrayInputStream(codeBytes);
    try {
      cc = cp.makeClass(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } catch ( RuntimeException e) {
      e.printStackTrace();
      return "";
    }
    String className = cc.getName();
    String packageName = cc.getPackageName();
    String fullName ="";
    // With no package the name from getName is used as is; otherwise it is rebuilt from the
    // package and the simple name.
    if( packageName == null || packageName.equals("")){
      fullName = className;
    } else {
      fullName = packageName + "." + cc.getSimpleName();
    }
    cc.detach();
    return fullName;
  }

  /**
   * 检查字节码是否实现指定某个接口
   * @param interfaceName
   * @param codeBytes
   * @return
   */
  public boolean hasImplementsInterface(String interfaceName,byte[] codeBytes){
    if( codeBytes == null || codeBytes.length <= 0){
      return false;
    }
    ClassPool cp = ClassPool.getDefault();
    CtClass cc = null;
    ByteArrayInputStream inputStream = new ByteArrayInputStream(codeBytes);
    try {
      cc = cp.makeClass(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } catch ( RuntimeException e) {
      e.printStackTrace();
      return false;
    }

    CtClass[] interfaceList;
    try {
      // Javassist resolves each interface through the pool, so an interface it cannot find raises
      // NotFoundException and the result is false.
      interfaceList = cc.getInterfaces();
    } catch (NotFoundException e) {
      e.printStackTrace();
      return false;
    }
    for( int i =0; i < interfaceList.length;i++){
      // A null interfaceName never equals a name, so it yields false.
      if( interfaceList[i].getName().equals(interfaceName)){
        return true;
      }
    }

    cc.detach();
    return false;
  }

  /**
   * 动态把指定的字节码注入到内存中，在以后的操作就可以直接使用该类
   * @param byteCode
   * @return
   */
  public boolean dynamicInjectClass(byte[] byteCode){
    ClassPool cp = ClassPool.getDefault();
    CtClass cc = null;
    // There is no null check: a null byteCode makes the ByteArrayInputStream constructor throw
    // before the try, so the NullPointerException reaches the caller.
    ByteArrayInputStream inputStream = new ByteArrayInputStream(byteCode);
    try {
      cc = cp.makeClass(inputStream);
      // toClass compiles the CtClass into a real class in the JVM; the CtClass is not detached
      // from the shared pool.
      cc.toClass();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } catch ( RuntimeException e) {
      e.printStackTrace();
      return false;
    } catch (CannotCompileException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 动态把指定的字节码注入到内存中
   * @param byteCode
   * @return
   */
  public Class getDynamicInjectClass(byte[] byteCode){
    ClassPool cp = ClassPool.getDefault();
    CtClass cc = null;
    Class classObj = null;
    ByteArrayInputStream inputStream = new ByteArrayInputStream(byteCode);
    try {
      cc = cp.makeClass(inputStream);
      // Follows the same steps as dynamicInjectClass but returns the defined Class, or null on the
      // caught failures.
      classObj = cc.toClass();
      return classObj;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch ( RuntimeException e) {
      e.printStackTrace();
      return null;
    } catch (CannotCompileException e) {
      e.printStackTrace();
      return null;
    }
  }

}
