package net.sollatec.mland.common.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * Rule package parts made by the tests: class files compiled from source outside the test class
 * path, zips of directories, text files.
 */
public class RuleFixtures {

	public static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Compiles one source of the named class into classesDir. */
	public static void compile(File classesDir, String className, String source) throws Exception {
		File src = write(new File(classesDir.getParentFile(), "src/" + className.replace('.', '/') + ".java"), source);
		classesDir.mkdirs();
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classesDir.getPath(), src.getPath()) != 0)
			throw new IllegalStateException("cannot compile " + className);
	}

	/** Zips every file under dir, named by its path relative to dir. */
	public static byte[] zip(File dir) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		add(zip, dir, "");
		zip.close();
		return bytes.toByteArray();
	}

	static void add(ZipOutputStream zip, File dir, String prefix) throws Exception {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				add(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(java.nio.file.Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}
}
