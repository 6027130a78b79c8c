/*
 * Checks that MLandJavaSourceClassLoader compiles .java sources found under its source roots when
 * a class is asked for, that classes referring to each other are compiled together, and that a
 * source with an error surfaces as ClassNotFoundException. It also runs MLandClassLoader.main
 * against a source tree rooted at "e:" and captures what it prints.
 */
package net.sollatec.mland.common.utils.compiler;

import static net.sollatec.mland.common.services.RuleFixtures.write;
import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.sollatec.mland.common.utils.file.FileUtil;

import org.codehaus.janino.DebuggingInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void compilesSourcesThatUseEachOtherAndLoadsThem() throws Exception {
		write(new File(temp.getRoot(), "calc/Sum.java"), "package calc;\npublic class Sum { public int of(int a, int b) { return new Twice().of(a) + b; } }");
		write(new File(temp.getRoot(), "calc/Twice.java"), "package calc;\npublic class Twice { public int of(int a) { return 2 * a; } }");
		// The test's loader is the parent, the temp root is the only source root, sources are read
		// as UTF-8, and no debugging information is generated.
		MLandJavaSourceClassLoader loader = new MLandJavaSourceClassLoader(getClass().getClassLoader(),
				new File[] { temp.getRoot() }, "utf-8", DebuggingInformation.NONE);
		Class<?> sum = loader.loadClass("calc.Sum");
		// Sum.of(2, 3) calls Twice.of(2), which gives 4, then adds 3, giving 7.
		assertEquals(7, sum.getMethod("of", int.class, int.class).invoke(sum.newInstance(), 2, 3));
		List<String> loaded = loader.getLoadedClassNameList();
		// The list is sorted because the order in which the two classes load is not part of what
		// is checked.
		Collections.sort(loaded);
		assertEquals(java.util.Arrays.asList("calc.Sum", "calc.Twice"), loaded);
	}

	@Test(expected = ClassNotFoundException.class)
	public void sourceWithAnErrorIsNotFound() throws Exception {
		write(new File(temp.getRoot(), "bad/Broken.java"), "package bad;\npublic class Broken { int x = undefinedName; }");
		new MLandJavaSourceClassLoader(getClass().getClassLoader(), new File[] { temp.getRoot() }, "utf-8", DebuggingInformation.NONE)
				.loadClass("bad.Broken");
	}

	@Test
	public void mainRunsPkg1AFromItsSourceDirectory() throws Exception {
		// main is expected to find test/pkg1/A.java under this root.
		File root = new File("e:");
		write(new File(root, "test/pkg1/A.java"), "package pkg1;\npublic class A implements Runnable { public void run() { System.out.println(\"A ran\"); } }");
		String printed;
		try {
			printed = capture(() -> MLandClassLoader.main(new String[0]));
		} finally {
			// The tree is deleted in finally, so that a failing run still leaves nothing behind.
			new FileUtil().deleteAllInDirectory(root);
		}
		// trim drops the line break that println adds.
		assertEquals("A ran", printed.trim());
	}
}
