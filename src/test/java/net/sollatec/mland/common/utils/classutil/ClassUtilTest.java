/*
 * Exercises ClassUtil and MLandClassLoader with name and path helpers, loading by name, and
 * defining classes from raw class bytes. classBytes compiles a tiny class into a folder of its own
 * under a temporary folder shared by the whole test class and returns the .class file's bytes. The
 * tests then check caching, so that the same name yields the same Class, and also interface checks
 * and which loader wins for system classes.
 */
package net.sollatec.mland.common.utils.classutil;

import static net.sollatec.mland.common.services.RuleFixtures.compile;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassUtilTest {

	/**
	 * The folder is static because classBytes is static; each class name gets its own subfolder,
	 * so compilations do not mix.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	ClassUtil classUtil = new ClassUtil();

	/** Bytes of a class compiled outside the test class path. */
	static byte[] classBytes(String className, String body) throws Exception {
		File classes = new File(temp.getRoot(), className);
		String simple = className.substring(className.lastIndexOf('.') + 1);
		compile(classes, className, "package " + className.substring(0, className.lastIndexOf('.')) + ";\n"
				+ "public class " + simple + " " + body + "\n");
		// The class file sits under the package path; loaded.Task, for example, is read from
		// loaded/Task.class.
		return Files.readAllBytes(new File(classes, className.replace('.', '/') + ".class").toPath());
	}

	@Test
	public void nameAndPathHelpers() {
		// Both slash and backslash count as separators, and a name that does not end in .class
		// gives an empty string.
		assertEquals("pkg.sub.A", classUtil.generateClassName("pkg/sub/A.class"));
		assertEquals("pkg.sub.A", classUtil.generateClassName("pkg\\sub\\A.class"));
		assertEquals("", classUtil.generateClassName("pkg/A.java"));
		assertEquals("pkg.A", classUtil.generateSourceClassName("pkg/A.java"));
		// The path helper needs the .class suffix; without it the result is empty.
		assertEquals("pkg/NewClass.class", classUtil.generateClassUriPath("pkg.NewClass.class"));
		assertEquals("", classUtil.generateClassUriPath("pkg.NewClass"));
		assertEquals("pkg/sub", classUtil.generateClassUriDomainPath("pkg.sub.A.class"));
		// For a name with no package, the domain path is just the simple name, A, and not an empty
		// string.
		assertEquals("A", classUtil.generateClassUriDomainPath("A.class"));
		// A folder named classes inside the path is kept as an ordinary package segment.
		assertEquals("pkg.classes.A", classUtil.generateClassName("pkg/classes/A.class"));
		assertEquals("src.javax.A", classUtil.generateSourceClassName("src/javax/A.java"));
		assertEquals("pkg/classes/A.class", classUtil.generateClassUriPath("pkg.classes.A.class"));
		assertEquals("pkg/classes", classUtil.generateClassUriDomainPath("pkg.classes.A.class"));
	}

	@Test
	public void loadAndCreateByNameAndFromBytes() throws Exception {
		assertSame(String.class, classUtil.dynamicLoadClass("java.lang.String"));
		// Unknown names give null instead of throwing.
		assertNull(classUtil.dynamicLoadClass("no.such.Type"));
		assertTrue(classUtil.dynamicCreateObject("java.util.ArrayList") instanceof java.util.ArrayList);
		assertNull(classUtil.dynamicCreateObject("no.such.Type"));

		byte[] bytes = classBytes("loaded.Task", "implements Runnable { public void run() { } public String toString() { return \"task\"; } }");
		assertEquals("loaded.Task", classUtil.getClassNameFromUnknownCodeBytes(bytes));
		assertEquals("loaded.Task", classUtil.getClassFullNameFromUnknownCodeBytes(bytes));
		// Bytes that are not a class file give an empty name.
		assertEquals("", classUtil.getClassNameFromUnknownCodeBytes(new byte[] { 1, 2, 3 }));
		Class<?> task = classUtil.dynamicLoadClass("loaded.Task", bytes);
		assertEquals("loaded.Task", task.getName());
		// Loading the same name a second time returns the identical Class, so it is defined only
		// once.
		assertSame(task, classUtil.dynamicLoadClass("loaded.Task", bytes));
		assertEquals("task", classUtil.dynamicCreateObject("loaded.Task", bytes).toString());

		// hasImplementsInterface works from the bytes, and isImplementInterface works from the
		// loaded Class.
		assertTrue(classUtil.hasImplementsInterface("java.lang.Runnable", bytes));
		assertFalse(classUtil.hasImplementsInterface("java.io.Serializable", bytes));
		assertTrue(classUtil.isImplementInterface(task, "java.lang.Runnable"));
		assertFalse(classUtil.isImplementInterface(task, "java.lang.Comparable"));
		assertEquals(Runnable.class, classUtil.getImplementedInterface(task)[0]);
	}

	@Test
	public void injectedClassLoadsByNameOnce() throws Exception {
		byte[] bytes = classBytes("injected.Greeting", "{ public String toString() { return \"hello\"; } }");
		assertTrue(classUtil.dynamicInjectClass(bytes));
		assertEquals("hello", Class.forName("injected.Greeting").newInstance().toString());
		// A second injection of the same class reports false.
		assertFalse(classUtil.dynamicInjectClass(bytes));

		Class<?> other = classUtil.getDynamicInjectClass(classBytes("injected.Other", "{ }"));
		assertSame(other, Class.forName("injected.Other"));
		// A single byte is not a class, so null is returned.
		assertNull(classUtil.getDynamicInjectClass(new byte[] { 1 }));
	}

	@Test
	public void classLoaderDefinesOnceAndPrefersSystemClasses() throws Exception {
		MLandClassLoader loader = new MLandClassLoader();
		byte[] bytes = classBytes("own.Value", "{ }");
		Class<?> value = loader.loadClass("own.Value", bytes);
		assertSame(loader, value.getClassLoader());
		// Once own.Value is defined, the bytes given later are ignored, so even an empty array
		// returns the cached class.
		assertSame(value, loader.loadClass("own.Value", new byte[0]));
		// For a name the system loader knows, that class is returned and the given bytes are not
		// defined.
		assertSame(String.class, loader.loadClass("java.lang.String", bytes));
		assertSame(String.class, loader.findClassInSystemDomain("java.lang.String"));
		// Classes that this loader defined are not reported as system classes.
		assertNull(loader.findClassInSystemDomain("own.Value"));
	}
}
