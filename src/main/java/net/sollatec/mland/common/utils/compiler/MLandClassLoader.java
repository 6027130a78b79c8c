/*
 * Wraps an MLandJavaSourceClassLoader that compiles Java sources found under one directory on
 * demand. main loads a sample class through it and runs the class.
 */
package net.sollatec.mland.common.utils.compiler;

import java.io.File;

import org.codehaus.janino.DebuggingInformation;

/**
 * 可以加载的本地类加载器
 */
public class MLandClassLoader {
  public MLandCachingJavaSourceClassLoader cl = null;
  public MLandJavaSourceClassLoader scl = null;

  public MLandClassLoader(String path){
    // Uses this class's own loader as parent, reads sources as UTF-8, and writes no debugging
    // information.
    scl = new MLandJavaSourceClassLoader(this.getClass().getClassLoader(), new File[] {new File(path)}, "utf-8", DebuggingInformation.NONE);
  }

  public static void main(String[] args){
    MLandClassLoader mcl = new MLandClassLoader("e:/test");

    try {
      Class bClass =mcl.scl.loadClass("pkg1.A");
      // The loaded class needs an accessible no-argument constructor and must implement Runnable,
      // or the cast throws an uncaught ClassCastException.
      Object o = bClass.newInstance();
      ( (java.lang.Runnable) o).run();
    } catch (ClassNotFoundException e1) {
      e1.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

  }
}
