/*
 * Builds small zip files in a temporary folder and checks ZipUtils, which rewrites an existing zip
 * to add, replace or remove entries, and LharZipDirectory, which treats a zip as a folder.
 * Contents are compared as maps of entry name to text, so each step's effect on every entry shows
 * at once. Failure cases check that a rejected rewrite leaves the zip as it was.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rewriting an existing zip with ZipUtils, and a zip used as a folder. */
class ZipTest
{
	@TempDir
	Path dir;

	/**
	 * Arguments alternate entry name and text; every call writes the same z.zip, so a test builds
	 * only one archive with it.
	 */
	File zip(String... namesAndTexts) throws Exception
	{
		File zip = dir.resolve("z.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (int i = 0; i < namesAndTexts.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip;
	}

	static Map<String, String> entries(File zip) throws Exception
	{
		Map<String, String> map = new TreeMap<>();
		try (ZipFile z = new ZipFile(zip))
		{
			for (ZipEntry e : java.util.Collections.list(z.entries()))
				map.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
		}
		return map;
	}

	String file(String name, String text) throws Exception
	{
		return Files.writeString(dir.resolve(name), text).toString();
	}

	@Test
	void zipUtilsAddsReplacesAndRemovesKeepingTheRest() throws Exception
	{
		File zip = zip("a.txt", "A", "b.txt", "B", "c.txt", "C");
		// Entries are named after the file's name without its folder, so the new a.txt replaces
		// the old one and d.txt is added.
		ZipUtils.addFilesToExistingZip(zip, new String[] { file("d.txt", "D"), file("a.txt", "A2") });
		assertEquals(Map.of("a.txt", "A2", "b.txt", "B", "c.txt", "C", "d.txt", "D"), entries(zip));
		// The first list is added and the second names entries to drop, so b.txt goes while e.txt
		// arrives.
		ZipUtils.addReplacedRenamedFilesInExistingZip(zip, List.of(file("e.txt", "E")), List.of("b.txt"));
		assertEquals(Map.of("a.txt", "A2", "c.txt", "C", "d.txt", "D", "e.txt", "E"), entries(zip));
		// Removal matches on the file name alone, so the folder part of /somewhere/c.txt is
		// ignored; deleteZipEntry takes entry names directly.
		ZipUtils.removeFilesFromExistingZip(zip, new String[] { "/somewhere/c.txt" });
		ZipUtils.deleteZipEntry(zip, new String[] { "d.txt" });
		assertEquals(Map.of("a.txt", "A2", "e.txt", "E"), entries(zip));

		assertTrue(ZipUtils.isFileInZip(zip.getPath(), "e.txt"));
		assertFalse(ZipUtils.isFileInZip(zip.getPath(), "c.txt"));
		assertFalse(ZipUtils.isFileInZip(dir.resolve("none.zip").toString(), "e.txt"));
		File extracted = new File("e.txt");
		try
		{
			// The entry is extracted into the working folder under its own name, which is returned
			// and deleted afterwards; a missing entry gives an empty string.
			assertEquals("e.txt", ZipUtils.getFileInZip(zip.getPath(), "e.txt"));
			assertEquals("E", Files.readString(extracted.toPath()));
			assertEquals("", ZipUtils.getFileInZip(zip.getPath(), "missing.txt"));
		}
		finally
		{
			extracted.delete();
		}
	}

	@Test
	void aFailedRewriteKeepsTheZipAndIsReported() throws Exception
	{
		File zip = zip("a.txt", "A", "b.txt", "B");
		String missing = dir.resolve("missing.txt").toString();
		// A source file that does not exist makes the rewrite throw, and the zip keeps both
		// original entries.
		assertThrows(java.io.IOException.class, () -> ZipUtils.addFilesToExistingZip(zip, new String[] { missing }));
		assertEquals(Map.of("a.txt", "A", "b.txt", "B"), entries(zip));
		assertThrows(java.io.IOException.class, () -> ZipUtils.addReplacedRenamedFilesInExistingZip(zip, List.of(missing), List.of("a.txt")));
		assertEquals(Map.of("a.txt", "A", "b.txt", "B"), entries(zip));

		// A zip whose data is cut short is left as it was.
		byte[] whole = Files.readAllBytes(zip.toPath());
		// Keeping only the first 45 bytes leaves a file that cannot be read as a zip; removal must
		// throw and leave those bytes as they were.
		byte[] cut = java.util.Arrays.copyOf(whole, 45);
		Files.write(zip.toPath(), cut);
		assertThrows(java.io.IOException.class, () -> ZipUtils.removeFilesFromExistingZip(zip, new String[] { "b.txt" }));
		assertArrayEquals(cut, Files.readAllBytes(zip.toPath()));
	}

	@Test
	void zipDirectoryReadsAndWritesEntries() throws Exception
	{
		File zip = zip("top.txt", "T", "docs/readme.txt", "R", "docs/sub/deep.txt", "D");
		LharZipDirectory zd = new LharZipDirectory(zip.getPath());
		// copyFileTo puts logo.gif inside folder a, and setFileFromBytes creates the new folder
		// for its entry; a missing entry has size -1 and no bytes.
		zd.copyFileTo(file("logo.gif", "GIF"), "a");
		zd.setFileFromBytes("new/n.bin", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, zd.getFilesBytes("new/n.bin"));
		assertEquals(1, zd.getFileSize("top.txt"));
		assertEquals(-1, zd.getFileSize("none.txt"));
		assertNull(zd.getFilesBytes("none.txt"));
		List<String> names = new ArrayList<>();
		zd.getFilesInPath("/").forEach(p -> names.add(p.toString()));
		assertTrue(names.containsAll(List.of("top.txt", "docs", "a", "new")), names.toString());
		zd.deleteFile("top.txt");
		Holder<Boolean> allSaved = new Holder<>(true);
		Path out = Files.createDirectories(dir.resolve("out"));
		// allSaved starts true and must stay true after every entry is copied out; the deleted
		// top.txt must not appear.
		zd.copyAllTo(out.toString(), allSaved);
		assertTrue(allSaved.get());
		assertEquals("R", Files.readString(out.resolve("docs/readme.txt")));
		assertEquals("GIF", Files.readString(out.resolve("a/logo.gif")));
		assertEquals("D", Files.readString(out.resolve("docs/sub/deep.txt")));
		assertFalse(Files.exists(out.resolve("top.txt")));
		zd.close();

		Map<String, String> written = entries(zip);
		assertEquals("GIF", written.get("a/logo.gif"));
		assertEquals("R", written.get("docs/readme.txt"));
		assertFalse(written.containsKey("top.txt"));
	}

	@Test
	void anInvalidNameThrowsOrLeavesTheZipUnopened() throws Exception
	{
		String bad = dir.resolve("bad*name.zip").toString();
		Exception e = assertThrows(Exception.class, () -> new LharZipDirectory(bad));
		assertTrue(e.getMessage().contains("Invalid char found: '*'"), e.getMessage());
		Holder<String> error = new Holder<>(null);
		// With false and a holder, the constructor reports the bad character in the holder instead
		// of throwing, and the unopened object then throws NullPointerException when used.
		LharZipDirectory unopened = new LharZipDirectory(bad, false, error);
		assertTrue(error.get().contains("'*'"));
		assertThrows(NullPointerException.class, () -> unopened.getFileSize("x"));
	}
}
