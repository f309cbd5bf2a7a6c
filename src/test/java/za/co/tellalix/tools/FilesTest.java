/*
 * Tests LharFile, LharDirectory and Utils.getExtension against a JUnit temporary directory:
 * copying, moving, backing up and restoring files, checking and cleaning file names, reading,
 * appending and replacing text, image sizes, and renaming and deleting folders. The file helper
 * writes text under the directory after creating any parent folders, and the results are checked
 * by reading the files back with java.nio.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LharFile, Utils.getExtension and LharDirectory on a temporary folder. */
class FilesTest
{
	@TempDir
	Path dir;

	/**
	 * Returns the full path as a string, the form the LharFile methods take.
	 */
	String file(String name, String text) throws Exception
	{
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		return Files.writeString(p, text).toString();
	}

	@Test
	void copyMoveBackupAndRestore() throws Exception
	{
		String report = file("report.xml", "original");
		LharFile.copyFile(report, dir.resolve("copy.xml").toString());
		assertEquals("original", Files.readString(dir.resolve("copy.xml")));
		LharFile.moveFile(dir.resolve("copy.xml").toString(), dir.resolve("moved.xml").toString());
		assertFalse(Files.exists(dir.resolve("copy.xml")));
		assertEquals("original", Files.readString(dir.resolve("moved.xml")));

		// The backup name puts "_backup" before the extension, report.xml giving report_backup.xml
		// in the same folder; backupFileIntoBackupFolder puts the same name in a backups
		// subfolder, and copyBackupFileOverOriginal brings "changed" back to "original".
		LharFile.backupFile(report);
		assertEquals(dir.resolve("report_backup.xml").toString(), LharFile.genBackupFileName(report));
		LharFile.backupFileIntoBackupFolder(report);
		assertEquals("original", Files.readString(dir.resolve("backups").resolve("report_backup.xml")));
		Files.writeString(Path.of(report), "changed");
		LharFile.copyBackupFileOverOriginal(report);
		assertEquals("original", Files.readString(Path.of(report)));

		Path folder = Files.createDirectories(dir.resolve("into"));
		LharFile.copyFileToDirectory(report, folder.toString());
		assertEquals("original", Files.readString(folder.resolve("report.xml")));
		file("tree/a/b.txt", "deep");
		LharFile.copyDirectory(dir.resolve("tree").toFile(), dir.resolve("tree2").toFile());
		assertEquals("deep", Files.readString(dir.resolve("tree2/a/b.txt")));
		assertEquals("a" + File.separator + "b.txt", LharFile.getRelativeFileName(dir.resolve("tree").toFile(), dir.resolve("tree/a/b.txt").toFile()));

		String temp = LharFile.createAnyTempFullFileName();
		assertTrue(new File(temp).isFile() && temp.endsWith(".xml"));
		// The extension comes back in lower case; a name whose only dot is its first character has
		// none, so null.
		assertEquals("hex", Utils.getExtension(new File("Data.HEX")));
		assertNull(Utils.getExtension(new File(".profile")));
		// The result is the part between the last two dots: "tar" from archive.tar.gz.
		assertEquals("tar", LharFile.getStringBeforeLastDot("archive.tar.gz"));
	}

	@Test
	void fileNameRules() throws Exception
	{
		Holder<Character> offending = new Holder<>(null);
		Holder<String> message = new Holder<>(null);
		// The holders receive the offending '*' and a message quoting it; in the calls below, the
		// trailing char arguments name characters to allow, as ':' is kept in "a:b_c" while '/'
		// becomes '_'.
		assertFalse(LharFile.isValidFileName("a:b*", offending, message));
		assertEquals('*', offending.get());
		assertEquals("Invalid char found: '*'. Please rename.", message.get());
		assertTrue(LharFile.isValidFileName("a:b", message, ':'));
		assertTrue(LharFile.isValidFileName("plain name.txt", message));
		assertEquals("a_b_c", LharFile.removeInvalidCharacters("a:b/c"));
		assertEquals("a:b_c", LharFile.removeInvalidCharacters("a:b/c", ':'));

		// A full file name is accepted without leaving the file behind, and refused when its
		// parent folders do not exist, with a message starting "Not able to create file at".
		assertTrue(LharFile.isValidFullFileName(dir.resolve("good.txt").toString(), message));
		assertFalse(Files.exists(dir.resolve("good.txt")));
		assertFalse(LharFile.isValidFullFileName(dir.resolve("missing/deeper/x.txt").toString(), message));
		assertTrue(message.get().startsWith("Not able to create file at"), message.get());
		// An empty path is refused; a new path is accepted and the folder is created.
		assertFalse(LharFile.isValidDirectoryPath("", message));
		assertTrue(LharFile.isValidDirectoryPath(dir.resolve("newdir").toString(), message));
		assertTrue(Files.isDirectory(dir.resolve("newdir")));
	}

	@Test
	void textImagesAndDates() throws Exception
	{
		String text = file("t.txt", "one\ntwo");
		// readFile ends every line, the last included, with CRLF; a missing file gives "".
		assertEquals("one\r\ntwo\r\n", LharFile.readFile(text));
		assertEquals("", LharFile.readFile(dir.resolve("none.txt").toString()));

		String log = file("log.txt", "x".repeat(2000));
		// The third argument limits the file's size: under a limit of 10 "more" is added to the
		// 2000-byte file, giving 2004 bytes, while under a limit of 1 nothing is written though
		// the call still returns true.
		assertTrue(LharFile.appendToTextFile(log, "more", 10));
		assertEquals(2004, Files.size(Path.of(log)));
		assertTrue(LharFile.appendToTextFile(log, "skipped", 1));
		assertEquals(2004, Files.size(Path.of(log)));

		assertTrue(LharFile.utf8FileReplaceText(text, "two", "zwei"));
		assertTrue(LharFile.utf8FileContainsText(text, "zwei"));
		// Replacing text that is not there returns false, and so does a search with a null path.
		assertFalse(LharFile.utf8FileReplaceText(text, "three", "drei"));
		assertFalse(LharFile.utf8FileContainsText(null, "x"));

		File png = dir.resolve("i.png").toFile();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals(new Dimension(30, 20), LharFile.getImageFileSize(png));
		// A file that is not an image has no size, so null.
		assertNull(LharFile.getImageFileSize(new File(text)));
		assertNotNull(LharFile.getLastModificationDateTime(png));
		assertTrue(LharFile.getFfnOfFileInDirectoryStartingWith(dir.toString(), "i.p").endsWith("i.png"));
	}

	@Test
	void directoriesRenameAndDelete() throws Exception
	{
		file("old/x.txt", "x");
		assertTrue(LharDirectory.rename(dir.resolve("old").toString(), "new"));
		assertEquals("x", Files.readString(dir.resolve("new/x.txt")));
		// Renaming a folder that no longer exists returns false.
		assertFalse(LharDirectory.rename(dir.resolve("old").toString(), "again"));
		LharDirectory.delete(dir.resolve("new").toString());
		assertFalse(Files.exists(dir.resolve("new")));
	}
}
