/*
 * Defines classes from caller-supplied bytecode and keeps each one in a name-keyed map. loadClass
 * looks first in the map, then in the system loader, and only then defines the given bytes.
 */
package net.sollatec.mland.common.utils.classutil;

import java.util.HashMap;

/**
 * 从字节码动态定义类，并缓存已定义的类
 */
public class MLandClassLoader extends ClassLoader {
  /**
   * The map is unsynchronized and entries are never removed.
   */
  private HashMap<String, Class> classMap= new HashMap<String,Class>();

  /**
   * 动态加载类
   * @param className 类名称
   * @param byteCode 代码
   * @return
   */
  public Class loadClass(String className, byte[] byteCode) throws ClassFormatError,IndexOutOfBoundsException,SecurityException {

    if (className == null || className.equals("")) {
      return null;
    }

    Class tempClass =null;
    tempClass =classMap.get(className);
    if( tempClass != null ){
      return tempClass;
    }

    try{
      // A name the system loader resolves is returned from there, so bytes supplied for such a
      // name are never defined.
      if(findSystemClass(className)!=null){
        return findSystemClass(className);
      }
    }catch(ClassNotFoundException e){

    }

    if (className == null || className.equals("")) {
      return null;
    }
    if (byteCode == null || byteCode.length < 0) {
      return null;
    }

    // defineClass throws if the bytes declare a different class name than className.
    tempClass = defineClass(className, byteCode, 0, byteCode.length);
    classMap.put(className,tempClass);
    return tempClass;
  }

  /**
   * 在系统领地检查找到的类
   * @param className 类名称
   * @return
   */
  public Class findClassInSystemDomain(String className){
    try {
      return super.findSystemClass(className);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

}
