/*
 * Static helpers for files on the local disk: name and extension handling, copying between paths,
 * streams and classpath resources, backups beside a file or in a "backups" subfolder, file-name
 * checks against a fixed character list, and small text and image reads. Many methods catch I/O
 * errors, log or print them and return null, false or an empty string instead of throwing, while
 * the copyFile overloads, copyDirectory and the date readers pass IOException to the caller. The
 * copy helpers end in copyFile(File, File) or copyFile(URL, File). The backup methods build target
 * names through getFileNameWithoutExtension and getExtension, so a change to the extension rules
 * changes backup names too. Shared state is the logger, the backups folder name and the two
 * character arrays read by getIllegalChars, isValidFileName and removeInvalidCharacters.
 */
package za.co.tellalix.tools;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class LharFile
{
	/**
	 * Name of the subfolder that backupFileIntoBackupFolder creates beside a file, so a file in
	 * /data gets its copy under /data/backups.
	 */
	private static final String strBackupsDirectoryName = "backups";

	private static LharLogger logger = new LharLogger(LharFile.class);

	/**
	 * Characters refused in file names, checked in this order; isValidFileName reports the first
	 * character of this list found in a name, not the first offending character of the name.
	 */
	public static char[] ILLEGAL_CHARACTERS = { '{', '}', '#', '^', '%', '[', ']', '*', '/', '\n', '\r', '\t', '\0',
			'\f', '`', '?', '*', '\\', '<', '>', '|', '"', ':' };

	/**
	 * Printable form of ILLEGAL_CHARACTERS, matched by index, so both arrays must keep the same
	 * length and order; control characters appear as two-character escapes such as a backslash
	 * followed by n.
	 */
	public static String[] ILLEGAL_CHARACTERS_ASSTRING = { "{", "}", "#", "^", "%", "[", "]", "*", "/", "\\n", "\\r",
			"\\t", "\\0", "\\f", "`", "?", "*", "\\\\", "<", ">", "|", "\"", ":" };

	/**
	 * Linear scan; an empty array always gives false.
	 */
	private static boolean isInList(char[] chars, char ch)
	{
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == ch)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists the display forms, each followed by a space, leaving out any character given in
	 * exceptions. A call with no arguments passes an empty array, which excludes nothing; the null
	 * branch is reached only when null is passed explicitly. For example, getIllegalChars('/',
	 * ':') leaves out "/" and ":".
	 */
	public static String getIllegalChars(char ... exceptions)
	{
		String str = "";
		for (int i=0; i<ILLEGAL_CHARACTERS.length; i++)
		{
			if (exceptions == null)
			{
				str += ILLEGAL_CHARACTERS_ASSTRING[i] + " ";
			}
			else
			{
				boolean inExceptionList = isInList(exceptions, ILLEGAL_CHARACTERS[i]);
				if (!inExceptionList)
				{
					str += ILLEGAL_CHARACTERS_ASSTRING[i] + " ";
				}
			}
		}
		return str;
	}

	/**
	 * @param ffn
	 *            full file name
	 */
	public static void createFileOnDiskFromBytes(String ffn, byte[] fileBytes)
	{
		// Creates or truncates the file and writes all bytes; any failure, such as a missing
		// folder, is only logged, so the caller cannot tell success from failure.
		try
		{
			FileOutputStream fos = new FileOutputStream(ffn);
			fos.write(fileBytes);
			fos.close();
			logger.writeInfo("Done");
		}
		catch (Exception e)
		{
			logger.writeSevere(e);
		}
	}

	/**
	 * Returns the File whether or not creation succeeded; an IOException is only logged, and an
	 * existing file is left untouched.
	 */
	public static File createFileIfNotThere(String ffn)
	{
		File f = new File(ffn);
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (IOException e)
			{
				logger.writeSevere(e);
			}
		}
		return f;
	}

	/**
	 * Cuts at the last dot anywhere in the string: "archive.tar.gz" gives "archive.tar", ".bashrc"
	 * gives an empty string, a name without a dot comes back unchanged and null gives null. Unlike
	 * getStringAfterLastDot, a leading dot counts here.
	 */
	public static String removeExtension(String s)
	{
		if (s == null)
		{
			return null;
		}
		else
		{
			int separatorIndex = s.lastIndexOf(".");
			if (separatorIndex == -1)
			{
				return s;
			}
			else
			{
				return s.substring(0, separatorIndex);
			}
		}
	}

	/**
	 * Takes only the last path element before cutting, so a dot in a folder name is ignored:
	 * "/a.b/report" gives "report".
	 */
	public static String getFileNameWithoutExtension(String ffn)
	{
		File file = new File(ffn);
		String fileName = file.getName();
		return removeExtension(fileName);
	}

	/**
	 * Builds the backup path in the same folder: with '/' as separator, "/data/Report.TXT" gives
	 * "/data/Report_backup.txt", because getStringAfterLastDot lowercases the extension.
	 * copyBackupFileOverOriginal depends on getting the same name back from this method.
	 */
	public static String genBackupFileName(String originalFileNameWithPath)
	{
		String extension = "_backup";
		String fileNameFfn = getFileNameWithoutExtension(originalFileNameWithPath) + extension;
		String ffn = generateRenamedFfn(originalFileNameWithPath, fileNameFfn);
		return ffn;
	}

	/**
	 * Keeps the original folder and extension and swaps only the base name, which the caller
	 * passes without an extension.
	 */
	public static String generateRenamedFfn(String originalFfn, String newNameWithoutExtension)
	{
		File f = new File(originalFfn);
		String pathName = f.getParent();
		// A file without an extension gives a name without one, not ".null".
		String extension = getExtension(f);
		String newffn = pathName + LharSystemProperty.getSep() + newNameWithoutExtension + (extension == null ? "" : "." + extension);
		return newffn;
	}

	/**
	 * Returns the lowercased text after the last dot, or null when there is no dot, the dot is the
	 * first character (".bashrc") or the last one ("a."). "Photo.JPG" gives "jpg". A null argument
	 * throws.
	 */
	public static String getStringAfterLastDot(String s)
	{ // aka suffix
		String result = null;
		String fileString = s;
		int i = fileString.lastIndexOf('.');
		if (i > 0 && i < fileString.length() - 1)
		{
			result = fileString.substring(i + 1).toLowerCase();
		}
		return result;
	}

	/**
	 * Trace for "a.b.c": the suffix is "c", removing ".c" leaves "a.b", and the text after its
	 * last dot is "b". For "file.txt" the remainder "file" has no dot, so the result is null.
	 */
	public static String getStringBeforeLastDot(String s)
	{
		String sub = getStringAfterLastDot(s);
		String word = getStringAfterLastDot(s.replace("." + sub, ""));
		return word;
	}

	/**
	 * Looks only at the name part of the path, so the result follows getStringAfterLastDot:
	 * lowercased, or null.
	 */
	public static String getExtension(File f)
	{
		String ext = null;
		String s = f.getName();
		ext = getStringAfterLastDot(s);
		return ext;
	}

	/**
	 * Copies first and deletes the source afterwards; if the copy throws, the delete is skipped
	 * and the original stays in place.
	 */
	public static void moveFile(String oriPathAndFileName, String destPathAndFileName)
	{
		File ori = new File(oriPathAndFileName);
		try
		{
			LharFile.copyFile(oriPathAndFileName, destPathAndFileName);
			ori.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the backups folder next to the file, with any missing parents, before any copy takes
	 * place, so the folder can exist even when the later copy fails. With '/' as separator,
	 * "/data/report.txt" gives "/data/backups/report_backup.txt".
	 */
	private static String makeBackupFolderNextToFileAndGenNewFfn(String ffn)
	{
		File f = new File(ffn);
		String newFfn = "";
		String pathName = f.getParent();
		String backupFolder = pathName + LharSystemProperty.getSep() + strBackupsDirectoryName;
		File fBackupsDirectory = new File(backupFolder);
		if (!fBackupsDirectory.exists())
		{
			fBackupsDirectory.mkdirs();
		}
		String origFileName = getFileNameWithoutExtension(ffn);
		String extension = getExtension(f);
		String fileName = origFileName + "_backup" + (extension == null ? "" : "." + extension);
		newFfn = backupFolder + LharSystemProperty.getSep() + fileName;
		return newFfn;
	}

	/**
	 * Each call replaces the previous backup, since the name is fixed per file and the copy
	 * truncates the target. Errors are printed and logged, not thrown.
	 */
	public static void backupFile(String ffn)
	{
		String newBackupFfn = genBackupFileName(ffn);
		try
		{
			LharFile.copyFile(ffn, newBackupFfn);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.writeWarning("Not able to backup file");
		}
	}

	/**
	 * Like backupFile, but the copy goes into the backups subfolder; again there is one copy per
	 * file name, replaced on each call.
	 */
	public static void backupFileIntoBackupFolder(String ffn)
	{
		String newBackupFfn = makeBackupFolderNextToFileAndGenNewFfn(ffn);
		try
		{
			LharFile.copyFile(ffn, newBackupFfn);
		}
		catch (IOException e)
		{
			logger.writeWarning("Not able to backup file: " + ffn, e);
		}
	}

	public static void copyFile(String oriPathAndFileName, String destPathAndFileName) throws IOException
	{
		File file = new File(oriPathAndFileName);
		File to = new File(destPathAndFileName);
		LharFile.copyFile(file, to);
	}

	/**
	 * Joins destFolder, the separator and the source's short name, then copies through
	 * copyFile(File, File).
	 */
	public static void copyFileToDirectory(String oriPathAndFileName, String destFolder) throws IOException
	{
		File ori = new File(oriPathAndFileName);
		String shortFileName = ori.getName();
		String destPathAndFileName = destFolder + LharSystemProperty.getSep() + shortFileName;
		File dest = new File(destPathAndFileName);
		LharFile.copyFile(ori, dest);
	}

	/**
	 * Returns without error when the source is null or missing, so callers see no failure in that
	 * case. An existing target is truncated and overwritten.
	 */
	public static void copyFile(File file, File dest) throws IOException
	{
		if (file == null || !file.exists())
		{
			return;
		}
		// mkdir creates only the immediate parent, so a deeper missing chain is not created here.
		// A bare file name has no parent to create.
		if (!dest.exists() && dest.getParentFile() != null && !dest.getParentFile().exists())
		{
			dest.getParentFile().mkdir();
			dest.createNewFile();
		}
		FileChannel source = null;
		FileChannel destination = null;
		try
		{
			// Closing each channel also closes its stream, and the finally block does that even
			// after a failed transfer.
			source = new FileInputStream(file).getChannel();
			destination = new FileOutputStream(dest).getChannel();
			long position = 0;
			long count = source.size();
			// transferFrom may move fewer bytes than asked, so the loop adds each count to
			// position and asks for the rest until position reaches the source size. An empty
			// source gives count 0, and the loop ends after one call.
			while ((position += destination.transferFrom(source, position, count - position)) < count)
			{
			}
		}
		finally
		{
			if (source != null)
			{
				source.close();
			}
			if (destination != null)
			{
				destination.close();
			}
		}
	}

	/**
	 * Overwrites any existing target.
	 */
	public static void copyFileFromUrl(String resourceNameWithFullFileExt, String destFolder)
	{
		copyFileFromUrl(null, resourceNameWithFullFileExt, destFolder, true);
	}

	public static void copyFileFromUrl(String resourceNameWithFullFileExt, String destFolder, boolean overwriteIfExist)
	{
		copyFileFromUrl(null, resourceNameWithFullFileExt, destFolder, overwriteIfExist);
	}

	/**
	 * Resolves a classpath resource through ResourceManager and writes it to destFolder under the
	 * same name. With resourcePath "img" and name "logo.png", the resource "img/logo.png" goes to
	 * destFolder plus separator plus "logo.png". With overwriteIfExist false an existing file is
	 * kept. Copy errors are logged and printed, not thrown.
	 */
	public static void copyFileFromUrl(String resourcePath, String resourceNameWithFullFileExt, String destFolder,
			boolean overwriteIfExist)
	{
		String destFileString = destFolder + LharSystemProperty.getSep() + resourceNameWithFullFileExt;
		File destFile = new File(destFileString);
		String fullRelativeResourceName = "";
		if (resourcePath != null)
		{
			fullRelativeResourceName = resourcePath + "/";
		}
		fullRelativeResourceName += resourceNameWithFullFileExt;
		URL src = ResourceManager.getURL(fullRelativeResourceName);
		try
		{
			if (!destFile.exists() || overwriteIfExist)
				copyFile(src, destFile);
		}
		catch (IOException e)
		{
			logger.writeWarning("not able to copy src url=" + src.toString() + ", dest file=" + destFile.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Streams the URL content into the file in 1 KB blocks, replacing any existing content; read
	 * returns 0 only for a zero-length buffer, so the > 0 test ends the loop only at end of
	 * stream.
	 */
	public static void copyFile(URL srcUrl, File destFile) throws IOException
	{
		if (!destFile.exists())
		{
			destFile.createNewFile();
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = srcUrl.openStream();
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
		}
	}

	/**
	 * Recurses over the tree. Folders are created with mkdir one level at a time as the recursion
	 * reaches them, so the parent of targetLocation must already exist. Files are copied byte for
	 * byte and overwrite existing targets. Given a plain file, the method copies just that file.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException
	{
		if (sourceLocation.isDirectory())
		{
			if (!targetLocation.exists())
			{
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		}
		else
		{
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Tests whether ffn2 lies under the folder holding ffn1 by a plain text prefix check on the
	 * paths, not element by element. Example: "/a/b/x.txt" and "/a/b/c/y.txt" give true because
	 * "/a/b/c/y.txt" starts with "/a/b".
	 */
	public static boolean isFullFileName1In2(String ffn1, String ffn2)
	{
		String pathWithoutFileName1 = new File(ffn1).getParent();
		String parentOfFfn2 = new File(ffn2).getPath();
		if (parentOfFfn2.startsWith(pathWithoutFileName1))
		{
			return true;
		}
		return false;
	}

	/**
	 * Both paths are made absolute first, so relative arguments resolve against the working
	 * folder; "/r" and "/r/a/b.txt" give "a/b.txt" with the platform separator. A file outside the
	 * root gives ".." steps.
	 */
	public static String getRelativeFileName(File rootFolder, File fileDeepInTree)
	{
		Path pathAbsolute = Paths.get(fileDeepInTree.getAbsolutePath());
		Path pathBase = Paths.get(rootFolder.getAbsolutePath());
		Path pathRelative = pathBase.relativize(pathAbsolute);
		String relative = pathRelative.toString();
		return relative;
	}

	/**
	 * Creates a real empty file in the system temp folder, with a name starting with "a" and
	 * ending in ".xml", and marks it for deletion when the JVM exits. Returns its path, or null if
	 * creation fails.
	 */
	public static String createAnyTempFullFileName()
	{
		Path path = null;
		try
		{
			path = Files.createTempFile("a", ".xml");
			File f = path.toFile();
			f.deleteOnExit();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return null;
		}
		return path.toString();
	}

	/**
	 * Reads to end of stream in 1 KB chunks and leaves the stream open, so the caller closes it.
	 * Returns null, not a partial array, if reading fails.
	 */
	public static byte[] inputStreamToByteArray(InputStream is)
	{
		byte[] bs = null;
		String prefix = "fileToByteArray";
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = is.read(data, 0, data.length)) != -1)
			{
				buffer.write(data, 0, nRead);
			}
			bs = buffer.toByteArray();
		}
		catch (Exception e)
		{
			logger.writeSevere(prefix, e);
		}
		return bs;
	}

	/**
	 * The stream is closed by try-with-resources; a missing or unreadable file logs a severe
	 * message and gives null.
	 */
	public static byte[] fileToByteArray(String ffn)
	{
		byte[] bs = null;
		File file = new File(ffn);
		try (InputStream is = new FileInputStream(file))
		{
			bs = inputStreamToByteArray(is);
		}
		catch (Exception e)
		{
			logger.writeSevere("fileToByteArray", e);
		}
		return bs;
	}

	/**
	 * Copies the stream into dest, replacing its content, and closes both streams, including the
	 * caller's input stream. Returns true only when end of input was reached without an
	 * IOException.
	 */
	public static boolean saveInputStringToFile(InputStream is, File dest)
	{
		boolean r = false;
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(dest);
			int byteRead;

			byte[] buffer = new byte[1024];

			while ((byteRead = is.read(buffer)) != -1)
			{

				os.write(buffer, 0, byteRead);
			}
			r = true;
		}
		catch (IOException e)
		{
			logger.writeWarningInSingleLine(e);
		}
		finally
		{

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return r;
	}

	/**
	 * Returns an open stream that the caller must close, or null when the file cannot be opened.
	 */
	public static InputStream fileToInputStream(String ffn)
	{
		File file = new File(ffn);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Reads the whole file as UTF-8 and writes it back only when oldString occurs in it; returns
	 * false when the text is absent, ffn is null or an error occurs. The presence check is
	 * literal, but replaceAll treats oldString as a regular expression and newString as a
	 * replacement in which "$" and "\" are special.
	 */
	public static boolean utf8FileReplaceText(String ffn, String oldString, String newString)
	{
		boolean success = false;
		logger.writeInfo("ffn=" + ffn);

		String error = String.format("Not able to replace text '%s' by '%s' in '%s'", oldString, newString, ffn);
		if (ffn != null)
		{
			String oldContent = "";
			try
			{
				Path path = Paths.get(ffn);
				Charset charset = StandardCharsets.UTF_8;
				oldContent = new String(Files.readAllBytes(path), charset);
				if (oldContent.contains(oldString))
				{
					String newContent = oldContent.replaceAll(oldString, newString);
					Files.write(path, newContent.getBytes(charset));
					success = true;
				}
			}
			catch (Exception e)
			{
				logger.writeSevere(error);
				e.printStackTrace();
			}
		}
		else
		{
			logger.writeSevere(error);
		}
		return success;
	}

	/**
	 * Literal search over the whole file read into memory as UTF-8. A read failure or a null ffn
	 * gives false, the same result as text not found.
	 */
	public static boolean utf8FileContainsText(String ffn, String text)
	{
		boolean success = false;
		logger.writeInfo("ffn=" + ffn);
		String oldContent = "";
		String error = String.format("Not able to search for text '%s' in '%s'", text, ffn);
		if (ffn != null)
		{
			Path path = Paths.get(ffn);
			Charset charset = StandardCharsets.UTF_8;
			try
			{
				oldContent = new String(Files.readAllBytes(path), charset);
				if (oldContent.contains(text))
				{
					success = true;
				}
			}
			catch (IOException e)
			{
				logger.writeSevere(error);
				e.printStackTrace();
			}
		}
		else
		{
			logger.writeSevere(error);
		}
		return success;
	}

	/**
	 * Reports the reason through errorDescriptionHolder. Any existing path, file or folder, is
	 * valid at once. Otherwise the parent must exist and the last name must pass isValidFileName,
	 * after which mkdir is called, so a successful check on a new path leaves that folder on disk.
	 */
	public static boolean isValidDirectoryPath(String path, Holder<String> errorDescriptionHolder)
	{
		if (path == null || path.equals(""))
		{
			String errorDesc = "Path does not exist: " + path;
			errorDescriptionHolder.set(errorDesc);
			logger.writeWarning(errorDesc);
			return false;
		}
		File file = new File(path);
		if (file.exists())
		{
			return true;
		}
		// else
		String parentString = file.getParent();
		File parent = new File(parentString);
		if (!parent.exists())
		{
			String errorDesc = "Parent path does not exist: " + parentString;
			errorDescriptionHolder.set(errorDesc);
			logger.writeWarning(errorDesc);
			return false;
		}
		// else
		boolean isValidFileName = isValidFileName(file.getName(), errorDescriptionHolder);
		if (!isValidFileName)
		{
			logger.writeWarning(errorDescriptionHolder.get());
			return false;
		}
		// else
		file.mkdir();
		return true;
	}

	/**
	 * Delegates with a throwaway holder for the offending character.
	 */
	public static boolean isValidFileName(String fileNameOnly, Holder<String> desc, char ... exceptions)
	{
		return isValidFileName(fileNameOnly, new Holder<Character>(null), desc, exceptions);
	}

	/**
	 * Checks the characters in ILLEGAL_CHARACTERS order, skipping any in exceptions, and stops at
	 * the first hit, storing it in offendingChar and a message in desc; the holders are written
	 * only on failure. "a:b*" reports '*', since '*' comes before ':' in the list.
	 */
	public static boolean isValidFileName(String fileName, Holder<Character> offendingChar, Holder<String> desc, char ... exceptions)
	{
		boolean success = true;
		for (int i = 0; i < ILLEGAL_CHARACTERS.length; i++)
		{
			if (exceptions.length == 0)
			{
				if (fileName.indexOf(ILLEGAL_CHARACTERS[i]) != -1)
				{
					offendingChar.set(ILLEGAL_CHARACTERS[i]);
					String msg = String.format(
							"Invalid char found: '%s'. Please rename.", ILLEGAL_CHARACTERS[i]);
					desc.set(msg);
					logger.writeWarning(msg);
					success = false;
					return success;
				}
			}
			else if (exceptions.length > 0)
			{
				boolean exceptionListContainsIllegalChar = isInList(exceptions, ILLEGAL_CHARACTERS[i]);
				if (!exceptionListContainsIllegalChar)
				{
					if (fileName.indexOf(ILLEGAL_CHARACTERS[i]) != -1)
					{
						offendingChar.set(ILLEGAL_CHARACTERS[i]);
						String msg = String.format(
								"Invalid char found: '%s'. Please rename.", ILLEGAL_CHARACTERS[i]);
						desc.set(msg);
						logger.writeWarning(msg);
						success = false;
						return success;
					}
				}
			}
		}
		return success;
	}

	/**
	 * Replaces each listed character not in exceptions with '_': "a/b:c" gives "a_b_c", and with
	 * '/' as an exception it gives "a/b_c".
	 */
	public static String removeInvalidCharacters(String dodgyFileName, char... exceptions)
	{
		for (int i = 0; i < ILLEGAL_CHARACTERS.length; i++)
		{
			char illegalChar = ILLEGAL_CHARACTERS[i];
			boolean exceptionListContainsIllegalChar = isInList(exceptions, illegalChar);
			if (!exceptionListContainsIllegalChar)
			{
				dodgyFileName = dodgyFileName.replace(illegalChar, '_');
			}
		}
		return dodgyFileName;
	}

	/**
	 * Probes the location by creating the file and deleting it again; an existing file is left
	 * untouched because createNewFile then returns false. An IOException, such as one for a
	 * missing folder, fails at once. The name and then the folder are checked next, each writing
	 * its reason into errorHolder.
	 */
	public static boolean isValidFullFileName(String ffn, Holder<String> errorHolder)
	{
		File file = new File(ffn);

		String fileName = file.getName();
		// A bare file name lies in the working folder.
		String fileDir = file.getAbsoluteFile().getParent();
		try
		{
			if (file.createNewFile())
			{
				file.delete();
			}
		}
		catch (IOException e)
		{
			String desc = "Not able to create file at " + file.getAbsolutePath();
			errorHolder.set(desc);
			logger.writeSevere(desc, e);
			return false;
		}
		boolean fileNameIsValid = isValidFileName(fileName, errorHolder);
		if (!fileNameIsValid)
		{

			return false;
		}

		boolean dirIsValid = isValidDirectoryPath(fileDir, errorHolder);
		if (!dirIsValid)
		{

			return false;
		}
		return true;
	}

	/**
	 * Reads only as much as the first matching ImageIO reader needs for the size of image 0.
	 * Returns null when no reader understands the file or reading fails. The reader is disposed
	 * and the stream closed in every case.
	 */
	public static Dimension getImageFileSize(File imageFile)
	{
		Dimension result = null;
		try
		{
			
			try (ImageInputStream in = ImageIO.createImageInputStream(imageFile);)
			{
				final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext())
				{
					ImageReader reader = readers.next();
					try
					{
						reader.setInput(in);
						result = new Dimension(reader.getWidth(0), reader.getHeight(0));
					}
					finally
					{
						reader.dispose();
					}

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the file named by genBackupFileName back over ffn, restoring what backupFile saved;
	 * copies in the backups subfolder are not used. A missing backup leaves ffn unchanged, since
	 * copyFile returns quietly.
	 */
	public static void copyBackupFileOverOriginal(String ffn)
	{
		String backupFile = genBackupFileName(ffn);
		try
		{
			copyFile(backupFile, ffn);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.writeWarning("Not able to copyBackupFileOverOriginal");
		}
	}

	/**
	 * Converts the stored instant to a local date and time in the JVM's default time zone; the
	 * creation value depends on what the file system records.
	 */
	public static LocalDateTime getCreationDateTime(File file) throws IOException
	{
		BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		FileTime time = attrs.creationTime();
		return time.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
		
	}
	
	/**
	 * Same conversion as getCreationDateTime, applied to the last-modified time.
	 */
	public static LocalDateTime getLastModificationDateTime(File file) throws IOException
	{
		BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		FileTime time = attrs.lastModifiedTime();
		return time.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
	}



	/**
	 * Returns the path of the first entry whose name starts with the prefix, case-sensitively, in
	 * the order listFiles gives, which is not sorted; folders match too. Null means no match, and
	 * a path that is not a folder throws IllegalStateException.
	 */
	public static String getFfnOfFileInDirectoryStartingWith(String fullDirectoryPath, String fileNameStartsWith)
	{
		String result = null;
		File directory = new File(fullDirectoryPath);
		boolean isDirectory = directory.isDirectory();
		if (!isDirectory)
		{
			throw new IllegalStateException("wtf mate? This directory not valid or gone: " + fullDirectoryPath);
		}
		//else
		File[] files = directory.listFiles();
		for (File file : files)
		{
			if (file.getName().startsWith(fileNameStartsWith))
			{
				result = file.getPath();
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as getFfnOfFileInDirectoryStartingWith; entries are not filtered by type, so a
	 * file with the prefix can be returned as well.
	 */
	public static String getFfnOfDirectorInDirectoryStartingWith(String fullDirectoryPath, String directoryStartsWith)
	{
		String result = null;
		File directory = new File(fullDirectoryPath);
		boolean isDirectory = directory.isDirectory();
		if (!isDirectory)
		{
			throw new IllegalStateException("wtf mate?");
		}
		//else
		File[] files = directory.listFiles();
		for (File file : files)
		{
			if (file.getName().startsWith(directoryStartsWith))
			{
				result = file.getPath();
				break;
			}
		}
		return result;
	}

	/**
	 * Reads with the platform default charset and ends every line, the last one included, with
	 * "\r\n" whatever the file used. Any failure returns an empty string, which looks the same as
	 * an empty file.
	 */
	public static String readFile(String ffn)
	{
		try
		{
			String line = null;
			String text = "";

			File file = new File(ffn);
			Scanner input = new Scanner(file);

			while (input.hasNextLine())
			{
				line = input.nextLine();
				text += line + "\r\n";
			}
			input.close();
			return text;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			return "";
		}
	}

	/**
	 * Appends only while the file is smaller than maxLogFileSizeKb kilobytes. A skipped write
	 * still returns true.
	 */
	public static boolean appendToTextFile(String ffn, String text, long maxLogFileSizeKb)
	{
		boolean success = false;
		try
		{
			File file = LharFile.createFileIfNotThere(ffn);
			// The limit is in bytes: with maxLogFileSizeKb 100, writes go ahead while the file is
			// under 102400 bytes, so a single write can take it past the limit. The file is
			// created first, so it exists even when nothing is written.
			if (file.length() < maxLogFileSizeKb * 1024)
			{
				FileWriter writer = new FileWriter(file, true);
				writer.write(text);
				writer.close();
			}
			success = true;
		}
		catch (Exception e)
		{
			// cant log the fact that cant log!
			e.printStackTrace();
		}
		return success;
	}
}
