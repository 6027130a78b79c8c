package net.sollatec.mland.common.utils.compiler;

import java.io.File;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.janino.ClassLoaderIClassLoader;
import org.codehaus.janino.CompileException;
import org.codehaus.janino.Descriptor;
import org.codehaus.janino.JavaSourceIClassLoader;
import org.codehaus.janino.UnitCompiler;
import org.codehaus.janino.WarningHandler;
import org.codehaus.janino.util.ClassFile;
import org.codehaus.janino.util.enumerator.EnumeratorSet;
import org.codehaus.janino.util.resource.DirectoryResourceFinder;
import org.codehaus.janino.util.resource.PathResourceFinder;
import org.codehaus.janino.util.resource.ResourceFinder;

public class MLandJavaSourceClassLoader extends ClassLoader {
  private static final boolean                   DEBUG                  = false;

  private final JavaSourceIClassLoader                  iClassLoader;
  private final EnumeratorSet                           debuggingInformation;
  private ProtectionDomainFactory                       protectionDomainFactory;
  /**
   * Bytecode compiled alongside a requested class but not yet defined. Entries are removed when
   * they are defined.
   */
  HashMap<String,byte[]> precompiledClasses = new HashMap<String,byte[]>();
  /**
   * Classes already defined by findClass, keyed by name. Also read by getLoadedClassNameList.
   */
  HashMap<String,Class> predefinedClasses = new HashMap<String,Class>();
  /**
   * Unit compilers collected by the source class loader; each one is compiled at most once per
   * {@link #generateBytecodes(String)} call.
   */
  private final Set                             unitCompilers   = new HashSet();

  public MLandJavaSourceClassLoader(
          ClassLoader  parentClassLoader,
          File[]       optionalSourcePath,
          String       optionalCharacterEncoding,
          EnumeratorSet debuggingInformation
  ) {
    // Without a source path, sources are looked up in the current working directory.
    this(
            parentClassLoader,
            optionalSourcePath == null ? new DirectoryResourceFinder(new File(".")) : (ResourceFinder) new PathResourceFinder(optionalSourcePath),
            optionalCharacterEncoding,
            debuggingInformation
    );
  }

  public MLandJavaSourceClassLoader(
          ClassLoader    parentClassLoader,
          ResourceFinder sourceFinder,
          String         optionalCharacterEncoding,
          EnumeratorSet debuggingInformation
  ) {
    super(parentClassLoader);

    // The shared unitCompilers set is handed to the source loader, which collects the unit
    // compilers that generateBytecodes later compiles.
    this.iClassLoader = new JavaSourceIClassLoader(
            sourceFinder,               // sourceFinder
            optionalCharacterEncoding,  // optionalCharacterEncoding
            unitCompilers,              // unitCompilers
            new ClassLoaderIClassLoader(parentClassLoader)
    );
    this.debuggingInformation = debuggingInformation;
  }

  /**
   * @see org.codehaus.janino.JavaSourceIClassLoader#setCompileErrorHandler(org.codehaus.janino.UnitCompiler.ErrorHandler)
   */
  public void setCompileErrorHandler(UnitCompiler.ErrorHandler optionalCompileErrorHandler) {
    this.iClassLoader.setCompileErrorHandler(optionalCompileErrorHandler);
  }

  /**
   * @see org.codehaus.janino.JavaSourceIClassLoader#setWarningHandler(org.codehaus.janino.WarningHandler)
   */
  public void setWarningHandler(WarningHandler optionalWarningHandler) {
    this.iClassLoader.setWarningHandler(optionalWarningHandler);
  }

  /**
   *
   * In addition to its basic function, this implementation compiles the compilation units found through the
   * {@link org.codehaus.janino.util.resource.ResourceFinder} given at construction time, and remembers already
   * compiled classes for future {@link #findClass(String)} invocations.
   */
  @Override
  protected Class findClass(String name) throws ClassNotFoundException {

    // Is the class already loaded?
    Class clazz = predefinedClasses.get(name);
    if (clazz != null) {
      return clazz;
    }

    // Does precompiledClasses contain the bytecodes?
    byte[] bytecode = precompiledClasses.remove(name);
    if (bytecode == null) {

      // Scan, parse and compile the ResourceFinder's source code, pick the bytecode of the
      // requested class.
      Map bytecodes = generateBytecodes(name);
      if (bytecodes == null) {
        throw new ClassNotFoundException(name);
      }

      // Extract class name and bytecodes.
      precompiledClasses.putAll(bytecodes);

      bytecode = precompiledClasses.remove(name);
      // Reached only when compilation succeeded but produced no class file under the requested
      // name.
      if (bytecode == null) {
        throw new RuntimeException(
                "SNO: Scanning, parsing and compiling class \""
                + name
                + "\" did not create a class file!?"
        );
      }
    }

    // Define the class in the JVM.
    clazz = defineBytecode(name, bytecode);

    if (clazz != null) {
      predefinedClasses.put(name,clazz);
    }
    return clazz;
  }

  /**
   * Generate byte code for the class with the given name, and all classes that are generated while compiling and
   * loading that class' compilation unit.
   * @return <code>null</code> if no source code could be found for the class, otherwise a Map of bytecodes hashed by
   *         their class names
   */
  protected Map generateBytecodes(String name) throws ClassNotFoundException {

    // A null result means no source was found for the name, which findClass turns into
    // ClassNotFoundException.
    if (this.iClassLoader.loadIClass(Descriptor.fromClassName(name)) == null) {
      return null;
    }

    // Compile all compilation units known to the unit compilers that have not been compiled yet.
    Map bytecodes = new HashMap();
    Set compiledUnitCompilers = new HashSet();
    for (;;) {

      // Get next remaining unit compiler left over from previous class load.
      UnitCompiler uc = null;
      // The scan restarts from the beginning on each pass, since compiling a unit can add further
      // unit compilers to the set and would invalidate a running iterator.
      for (Iterator it = this.unitCompilers.iterator(); it.hasNext();) {
        UnitCompiler uc2 = (UnitCompiler) it.next();
        if (!compiledUnitCompilers.contains(uc2)) {
          uc = uc2;
          break;
        }
      }
      if (uc == null) {
        return bytecodes;
      }

      // Compile compilation unit.
      ClassFile[] cfs;
      try {
        cfs = uc.compileUnit(this.debuggingInformation);
      } catch (CompileException ex) {
        // Compile errors are reported as ClassNotFoundException naming the source file, with the
        // original exception kept as the cause.
        throw new ClassNotFoundException(
                "Compiling unit \""
                + uc.compilationUnit.optionalFileName
                + "\"",
                ex
        );
      }
      for (int i = 0; i < cfs.length; ++i) {
        ClassFile cf = cfs[i];
        // Keyed by the binary name the class file reports, e.g. "pkg1.Outer$Inner".
        bytecodes.put(cf.getThisClassName(), cf.toByteArray());
      }

      compiledUnitCompilers.add(uc);
    }
  }

  /**
   * Define all given classes and return the one with the given name.
   * @param name The class name, e.g. "pkg1.pkg2.Outer$Inner"
   * @return The defined {@link Class}
   */
  protected Class defineBytecodes(String name, Map bytecodes) throws ClassFormatError {
    // Every entry is defined. The result stays null if name is not among the keys.
    Class clazz = null;
    for (Iterator it = bytecodes.entrySet().iterator(); it.hasNext();) {
      Map.Entry me = (Map.Entry) it.next();
      String name2 = (String) me.getKey();
      byte[] ba = (byte[]) me.getValue();

      Class c = defineBytecode(name2, ba);
      if (name2.equals(name)) {
        clazz = c;
      }
    }
    return clazz;
  }

  /**
   * Defines the next class in the JVM.
   *
   * @return The {@link Class} object representing the defined class
   */
  protected Class defineBytecode(String className, byte[] ba) throws ClassFormatError {
    // Without a factory the class gets the default protection domain.
    if (this.protectionDomainFactory == null) {
      return defineClass(className, ba, 0, ba.length);
    } else {
      // The domain is chosen by source resource name, e.g. "pkg1/A.java" for "pkg1.A".
      String       sourceName = ClassFile.getSourceResourceName(className);
      ProtectionDomain pd         = this.protectionDomainFactory.getProtectionDomain(sourceName);
      return this.defineClass(className, ba, 0, ba.length, pd);
    }
  }

  /**
   * Sets a factory that supplies the protection domain of each defined class; without one the default domain is
   * used.
   */
  public void setProtectionDomainFactory(ProtectionDomainFactory protectionDomainFactory) {
    this.protectionDomainFactory = protectionDomainFactory;
  }

  /**
   * A factory for the {@link java.security.ProtectionDomain ProtectionDomains} of dynamically loaded
   * classes.
   *
   * @see #setProtectionDomainFactory(ProtectionDomainFactory)
   */
  public interface ProtectionDomainFactory {

    /**
     * @return A {@link java.security.ProtectionDomain} for classes with the given source file name
     */
    ProtectionDomain getProtectionDomain(String sourceFileName);
  }


  public ArrayList<String> getLoadedClassNameList(){
    if(predefinedClasses == null) return null;
    // Returns a copy of the names, so classes loaded afterwards do not appear in it.
    ArrayList<String> classNameList = new ArrayList<String>();
    Set keySet = predefinedClasses.keySet();
    classNameList.addAll(keySet);
    return classNameList;
  }
}
