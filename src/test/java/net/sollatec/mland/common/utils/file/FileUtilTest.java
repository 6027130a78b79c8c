/*
 * Covers FileUtil's text, byte and object I/O, directory listing and date filters, separator
 * helpers, zip and unzip in plain and NIO forms, refusal of zip entries that leave the target,
 * folder copy, and main. tree builds a small fixed three-file hierarchy, and assertTree checks any
 * copy or extraction of it, so every route is compared against the same content. Each test gets a
 * fresh temporary folder, and path resolves names inside it.
 */
package net.sollatec.mland.common.utils.file;

import static net.sollatec.mland.common.StandardOutput.capture;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	FileUtil files = new FileUtil();

	String path(String name) {
		return temp.getRoot().getPath() + File.separator + name;
	}

	/**
	 * Listings come back in no fixed order, so they are sorted before comparing; the list is
	 * sorted in place and returned.
	 */
	static ArrayList<String> sorted(ArrayList<String> list) {
		Collections.sort(list);
		return list;
	}

	/** src/a.txt, src/sub/b.bin and src/sub/deeper/c.txt */
	String tree() {
		String src = path("src");
		files.createDirectory(src + "/sub/deeper");
		files.writeToFile(src + "/a.txt", "alpha", "utf-8");
		// The byte 255 checks that the high bit survives a round trip.
		files.writeAsBytes(src + "/sub/b.bin", new byte[] { 0, 1, 2, (byte) 255 });
		files.writeToFile(src + "/sub/deeper/c.txt", "gamma", "utf-8");
		return src;
	}

	void assertTree(String dir) {
		assertEquals("alpha", new String(files.readAsBytes(dir + "/a.txt")));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, files.readAsBytes(dir + "/sub/b.bin"));
		// readAsText ends each line with " \r\n ", so "gamma" reads back as "gamma \r\n ".
		assertEquals("gamma \r\n ", files.readAsText(dir + "/sub/deeper/c.txt"));
	}

	@Test
	public void textBytesAndObjects() {
		String text = path("t.txt");
		assertTrue(files.writeToFile(text, "one", "utf-8"));
		assertTrue(files.appendToFile(text, "\ntwo", "utf-8"));
		// "one" plus the appended "\ntwo" is two lines, each followed by " \r\n ".
		assertEquals("one \r\n two \r\n ", files.readAsText(text));
		// A missing file reads as empty text for readAsText, while readAsBytes gives null.
		assertEquals("", files.readAsText(path("none.txt")));

		String bin = path("b.bin");
		assertTrue(files.writeAsBytes(bin, new byte[] { 1, 2 }));
		// writeAsBytes does not overwrite an existing file, while appendAsBytes extends it to 1,
		// 2, 3.
		assertFalse(files.writeAsBytes(bin, new byte[] { 9 }));
		assertTrue(files.appendAsBytes(bin, new byte[] { 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, files.readAsBytes(bin));
		assertNull(files.readAsBytes(path("none.bin")));

		String object = path("o.ser");
		assertTrue(files.writeObject(new ArrayList<String>(Arrays.asList("x", "y")), object));
		assertEquals(Arrays.asList("x", "y"), files.readObject(object));
		// A plain Object is not serializable, so writeObject reports false.
		assertFalse(files.writeObject(new Object(), path("bad.ser")));
	}

	@Test
	public void directoriesListsRenameAndDelete() throws Exception {
		String src = tree();
		assertTrue(files.isDirectoryExist(src));
		assertFalse(files.isDirectoryExist(src + "/a.txt"));
		assertTrue(files.isFileExist(src + "/a.txt"));
		assertTrue(files.validatePath(src));
		assertEquals(Arrays.asList("a.txt", "sub"), sorted(files.getFileNamesInDirectory(src)));
		assertEquals(Arrays.asList("sub"), files.getDirNamesInDirectory(src));
		// The filter "A." narrows the two top-level entries, a.txt and sub, to one.
		assertEquals(1, files.getFilesInDirectory(src, "A.").size());
		assertEquals(2, files.getFilesInDirectory(src).size());
		// The recursive file listing gives paths relative to src with forward slashes; the
		// directory listing gives full paths that start with src.
		assertEquals(Arrays.asList("a.txt", "sub/b.bin", "sub/deeper/c.txt"), sorted(files.getAllFilesInDirectory(src, "")));
		assertEquals(Arrays.asList(src + "/sub", src + "/sub/deeper"), sorted(files.getAllDirsInDirectory(src, "")));
		// A missing directory gives null, not an empty list.
		assertNull(files.getFileNamesInDirectory(src + "/missing"));

		assertTrue(files.renameFile(src + "/a.txt", "renamed.txt"));
		assertTrue(files.isFileExist(src + "/renamed.txt"));
		assertFalse(files.isFileExist(src + "/a.txt"));
		// Renaming onto a name that is already taken, sub, fails.
		assertFalse(files.renameFile(src + "/renamed.txt", "sub"));
		assertTrue(files.deleteFile(src + "/renamed.txt"));
		// deleteDirectory refuses a directory that is not empty; deleteAllInDirectory removes the
		// whole tree, including the directory itself.
		assertFalse(files.deleteDirectory(src + "/sub"));
		files.deleteAllInDirectory(new File(src + "/sub"));
		assertFalse(new File(src + "/sub").exists());
		assertTrue(files.deleteDirectory(src));
		assertFalse(new File(src).exists());
	}

	@Test
	public void listsAndDeletesByDate() {
		String dir = path("dated");
		files.createDirectory(dir + "/olddir");
		files.writeToFile(dir + "/old.txt", "o", "utf-8");
		files.writeToFile(dir + "/new.txt", "n", "utf-8");
		files.createDirectory(dir + "/newdir");
		long now = System.currentTimeMillis();
		// The old entries are set about 27.8 hours back, 100,000,000 ms, and the split lies
		// halfway, at 50,000,000 ms, so they fall before it while the new ones fall after.
		new File(dir + "/old.txt").setLastModified(now - 100000000L);
		new File(dir + "/olddir").setLastModified(now - 100000000L);
		Date split = new Date(now - 50000000L);

		// Prev keeps entries modified before the split, Afwd keeps those after it, and the Dir
		// variants keep only directories.
		assertEquals(Arrays.asList("old.txt", "olddir"), sorted(files.getPrevFileNamesInDirectory(dir, split)));
		assertEquals(Arrays.asList("olddir"), files.getPrevDirNamesInDirectory(dir, split));
		assertEquals(Arrays.asList("new.txt", "newdir"), sorted(files.getAfwdFileNamesInDirectory(dir, split)));
		assertEquals(Arrays.asList("newdir"), files.getAfwdDirNamesInDirectory(dir, split));
		// A null date gives null.
		assertNull(files.getPrevFileNamesInDirectory(dir, null));

		files.deletePrevFilesInDirectory(dir, split);
		assertEquals(Arrays.asList("new.txt", "newdir"), sorted(files.getFileNamesInDirectory(dir)));
		files.deleteAfwdFilesInDirectory(dir, split);
		assertEquals(0, files.getFileNamesInDirectory(dir).size());
	}

	@Test
	public void separatorsAndSimpleNames() {
		// transferFileSeparator swaps the named separator for the other one, while
		// reverseFileSeparator swaps each of the two, so "a/b\c" becomes "a\b/c".
		assertEquals("a\\b\\c", files.transferFileSeparator("a/b/c", "/"));
		assertEquals("a/b/c", files.transferFileSeparator("a\\b\\c", "\\"));
		assertEquals("a\\b/c", files.reverseFileSeparator("a/b\\c"));
		// Mode 0 gives backslashes and mode 1 gives forward slashes.
		assertEquals("a\\b", files.formalizeFileSeparator("a/b", 0));
		assertEquals("a/b", files.formalizeFileSeparator("a\\b", 1));
		assertEquals("c.txt", files.getSimpleFileName("/a/b/c.txt"));
		assertEquals("/a/b", files.getSimpleFilePath("/a/b/c.txt"));
		// A name without a separator has an empty parent path.
		assertEquals("", files.getSimpleFilePath("c.txt"));
	}

	@Test
	public void zipDirectoryAndFileEveryWayAndUnzipBack() throws Exception {
		String src = tree();
		String zip = path("plain.zip"), nioZip = path("nio.zip");
		assertTrue(files.compressDictoryToFileAsZip(zip, src, false));
		// Without the overwrite flag the second zip fails because plain.zip exists; with it the
		// third call succeeds.
		assertFalse(files.compressDictoryToFileAsZip(zip, src, false));
		assertTrue(files.compressDictoryToFileAsZip(zip, src, true));
		assertEquals(1, files.getFilesInDirectory(temp.getRoot().getPath(), "plain.zip.").size());
		assertTrue(files.compressDictoryToFileAsZipByNio(nioZip, src, false));
		// This form returns the archive as bytes instead of writing a file.
		byte[] zipBytes = files.compressDictoryToFileAsZipByNio(src);

		files.createDirectory(path("out1"));
		assertTrue(files.deCompressFileAsZipToDictory(zip, path("out1")));
		assertTree(path("out1"));
		files.createDirectory(path("out2"));
		assertTrue(files.deCompressFileAsZipToDictory(new FileInputStream(nioZip), path("out2")));
		assertTree(path("out2"));
		files.createDirectory(path("out3"));
		assertTrue(files.deCompressFileAsZipToDictoryByNio(new java.io.ByteArrayInputStream(zipBytes), path("out3")));
		assertTree(path("out3"));
		assertTrue(files.deCompressFileAsZipToDictoryByNio(zip, path("out4")));
		assertTree(path("out4"));
		// Extraction needs an existing target directory, so a missing one gives false.
		assertFalse(files.deCompressFileAsZipToDictory(zip, path("missing")));

		for (HashMap<String, byte[]> entries : Arrays.asList(files.deCompressZipFileAsHashMap(zip),
				files.deCompressZipFileAsHashMapByNio(nioZip), files.deCompressZipBytesAsHashMap(zipBytes),
				files.deCompressZipBytesAsHashMapByNio(zipBytes))) {
			// Every form of decompression gives the same three entries, keyed by relative paths
			// with forward slashes.
			assertEquals(3, entries.size());
			assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, entries.get("sub/b.bin"));
			assertEquals("alpha", new String(entries.get("a.txt")));
		}

		String one = src + "/sub/b.bin";
		assertTrue(files.compressFileAsZip(path("one.zip"), one, false));
		assertTrue(files.compressFileAsZipByNio(path("one-nio.zip"), one, false));
		byte[] oneBytes = files.compressFileAsZip(one);
		// A single-file zip stores its entry under the simple name, b.bin, without the folders.
		assertArrayEquals(files.readAsBytes(one), files.deCompressZipFileAsHashMap(path("one.zip")).get("b.bin"));
		assertArrayEquals(files.readAsBytes(one), files.deCompressZipFileAsHashMapByNio(path("one-nio.zip")).get("b.bin"));
		assertArrayEquals(files.readAsBytes(one), files.deCompressZipBytesAsHashMap(oneBytes).get("b.bin"));
	}

	@Test
	public void zipEntryLeavingTargetIsRefused() throws Exception {
		String evil = path("evil.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil));
		// The entry name climbs one level out of the target folder.
		zip.putNextEntry(new ZipEntry("../escaped.txt"));
		zip.write("x".getBytes());
		zip.close();
		String out = path("target");
		files.createDirectory(out);
		assertFalse(files.deCompressFileAsZipToDictory(evil, out));
		assertFalse(files.deCompressFileAsZipToDictoryByNio(evil, out));
		assertFalse(files.deCompressFileAsZipToDictory(new FileInputStream(evil), out));
		assertFalse(files.deCompressFileAsZipToDictoryByNio(new FileInputStream(evil), out));
		// Each of the four extraction forms refuses the archive, and nothing lands beside the
		// target.
		assertFalse(new File(path("escaped.txt")).exists());
	}

	@Test
	public void copyFolderCopiesTheWholeTree() {
		String src = tree();
		assertTrue(files.copyFolder(src, path("copy")));
		assertTree(path("copy"));
		// Copying from a missing folder reports false.
		assertFalse(files.copyFolder(path("missing"), path("copy2")));
	}

	@Test
	public void mainPrintsTimesAroundItsCompression() throws Exception {
		String printed = capture(() -> FileUtil.main(new String[0]));
		// \R accepts any line break, so the output must be exactly two numbers, each on its own
		// line.
		assertTrue(printed, printed.matches("\\d+\\R\\d+\\R"));
	}
}
