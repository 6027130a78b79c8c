package net.sollatec.mland.common.utils.compiler;

import java.io.File;

import org.codehaus.janino.util.enumerator.EnumeratorSet;

/**
 * The caching kind of MLandJavaSourceClassLoader: it compiles the sources found under the source
 * path and keeps every class it defined for later look-ups.
 */
public class MLandCachingJavaSourceClassLoader extends MLandJavaSourceClassLoader {

  public MLandCachingJavaSourceClassLoader(
          ClassLoader  parentClassLoader,
          File[]       optionalSourcePath,
          String       optionalCharacterEncoding,
          EnumeratorSet debuggingInformation
  ) {
    super(parentClassLoader, optionalSourcePath, optionalCharacterEncoding, debuggingInformation);
  }
}
