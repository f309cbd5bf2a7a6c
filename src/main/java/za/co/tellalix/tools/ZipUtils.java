package za.co.tellalix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	/**
	 * The LharLogger instance
	 */
	private static LharLogger logger=new LharLogger(ZipUtils.class);

	/**
	 * When updating a zip file, we first have to rename the original, then add all the files back into it
	 * We need to put the original somewhere. We will create a temp sub-folder off the folder where the zip file is located
	 */
	private static final String TEMP_SUB_PATH="/temp";

	/**
	 * Adds files to an existing zip
	 * NB If the file is already in the zip, then it will be removed and RE-added (the file on disk will be added to the zip file)
	 *
	 * @param zip   the zip file we will be adding to
	 * @param names the file or files to add - If being called  to just ADD the files, then we remove the ones being replaced
	 *              from "names, so we leave them alone
	 * @param replaceNames the file or files whose entries are dropped from the zip
	 * @throws IOException
	 */
	public static void addReplacedRenamedFilesInExistingZip(File zip,List<String> names,List<String> replaceNames)
			throws IOException
	{
		// Get the folder on which the source zip is located
		File tempPath=new File(zip.getAbsoluteFile().getParent()+TEMP_SUB_PATH);
		tempPath.mkdirs();
		// Create a temp file
		File temp=File.createTempFile(zip.getName(),null,tempPath);
		// createTempFile is used only to get a unique name. The empty file is removed so the zip
		// can be renamed onto that name.
		temp.delete();
		if (!zip.renameTo(temp))
		{
			// If the rename fails, the zip is left untouched and nothing is added, with no
			// exception and no log entry.
			return;
		}// if
		byte[] buf=new byte[1024];
		ZipInputStream zipin=new ZipInputStream(new FileInputStream(temp));
		// Output goes to the original path, which is free after the rename; input is read from the
		// renamed copy.
		ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zip));
		ZipEntry entry=null;
		String name;
		boolean copyrequest=true;
		try
		{
			// Copy all the zip files into the one we will create, EXCEPT those we are going to replace
			// This will not overwrite any existing file, only preserve those that are not being replaced
			entry=zipin.getNextEntry();
			while (entry!=null)
			{
				name=entry.getName();
				copyrequest=true;
				// Read all the original files, except those that are about to be re-written or replaced
				// Look through the list of files to be replaced - if it matches in the input zip,
				// don't copy it (as we are about to replace it)
				for (String nameString : replaceNames)
				{
					// Only the last path segment of each given path is compared with the full
					// entry name. So "/data/a.txt" matches the entry "a.txt" but never
					// "dir/a.txt".
					if ((new File(nameString).getName()).equals(name))
					{
						// Entries listed in replaceNames are dropped here. They only come back if
						// the same file name is also in names.
						copyrequest=false;
						break;
					}// if
				}// for
				// Look through the list of files to be added - if it matches in the input zip,
				// don't copy it (as we are about to replace it)
				for (String nameString : names)
				{
					if ((new File(nameString).getName()).equals(name))
					{
						copyrequest=false;
						break;
					}// if
				}// for
				if (copyrequest)
				{
					// Only the entry name is carried over; the original entry's other metadata is
					// not copied.
					out.putNextEntry(new ZipEntry(name));
					// Transfer bytes from the file to the ZIP file
					int len;
					// read returns -1 at the end of the current entry, so this copies exactly one
					// entry.
					while ((len=zipin.read(buf))>0)
					{
						out.write(buf,0,len);
					}// while
				}// if copy request
				entry=zipin.getNextEntry();
			}// while

			// close input zip
			zipin.close();
			// Compress the files in our list of files to add and put THEM into the new zip (all the originals are already there)
			for (int i=0;i<names.size();i++)
			{
				// Empty names are skipped rather than opened.
				if (!names.get(i).equals(""))
				{
					InputStream in=new FileInputStream(names.get(i));
					// Add ZIP entry to output stream
					File file=new File(names.get(i));
					// Entries are named by file name alone. Two paths with the same file name give
					// a duplicate entry, which ZipOutputStream rejects with a ZipException.
					out.putNextEntry(new ZipEntry(file.getName()));
					// Transfer bytes from the file to the ZIP file
					int len;
					while ((len=in.read(buf))>0)
					{
						out.write(buf,0,len);
					}// while
					// Complete the entry
					out.closeEntry();
					in.close();
				}// if
			}// for

			out.close();
			temp.delete();
		}// try
		catch (Exception e)
		{
			// On any failure the partly written zip is dropped and the renamed original is put
			// back. The exception is logged and rethrown.
			restoreOriginal(zipin, out, zip, temp);
			logger.writeSevere(e);
			throw e;
		}// catch
	}// addReplacedRenamedFilesInExistingZip

	/**
	 * Adds files to an existing zip
	 * NB If the file is already in the zip, then it will be removed and RE-added (the file on disk will be added to the zip file)
	 *
	 * @param zip   the zip file we will be adding to
	 * @param names the file or files to add
	 * @throws IOException
	 */
	public static void addFilesToExistingZip(File zip,String[] names)
			throws IOException
	{
		// Get the folder on which the source zip is located
		File tempPath=new File(zip.getAbsoluteFile().getParent()+TEMP_SUB_PATH);
		tempPath.mkdirs();
		// Create a temp file
		File temp=File.createTempFile(zip.getName(),null,tempPath);
		temp.delete();
		if (!zip.renameTo(temp))
		{
			return;
		}// if
		byte[] buf=new byte[1024];
		ZipInputStream zipin=new ZipInputStream(new FileInputStream(temp));
		ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zip));
		ZipEntry entry=null;
		String name;
		boolean copyrequest=true;
		try
		{
			// Copy all the zip files into the one we will create, EXCEPT those we are going to replace
			// This will not overwrite any existing file, only preserve those that are not being replaced
			entry=zipin.getNextEntry();
			while (entry!=null)
			{
				name=entry.getName();
				copyrequest=true;
				// Read all the original files, except those that are about to be re-written or replaced
				// Look through the list of files to be added - if it matches in the input zip,
				// don't copy it (as we are about to replace it)
				for (String value : names)
				{
					if ((new File(value).getName()).equals(name))
					{
						copyrequest=false;
						break;
					}// if equals
				}// for string s
				if (copyrequest)
				{
					out.putNextEntry(new ZipEntry(name));
					// Transfer bytes from the file to the ZIP file
					int len;
					while ((len=zipin.read(buf))>0)
					{
						out.write(buf,0,len);
					}// while
				}// if copy request
				entry=zipin.getNextEntry();
			}// while

			// close input zip
			zipin.close();
			// Compress the files in our list of files to add and put THEM into the new zip (all the originals are already there)
			for (int i=0;i<names.length;i++)
			{
				if (!names[i].equals(""))
				{
					InputStream in=new FileInputStream(names[i]);
					// Add ZIP entry to output stream
					File file=new File(names[i]);
					out.putNextEntry(new ZipEntry(file.getName()));
					// Transfer bytes from the file to the ZIP file
					int len;
					while ((len=in.read(buf))>0)
					{
						out.write(buf,0,len);
					}// while
					// Complete the entry
					out.closeEntry();
					in.close();
				}// if
			}// for

			out.close();
			temp.delete();
		}// try
		catch (Exception e)
		{
			// The partly written zip is dropped, the original is put back and the caller is told.
			restoreOriginal(zipin, out, zip, temp);
			logger.writeSevere(e);
			throw e;
		}// catch
	}// addFilesToExistingZip

	/**
	 * Allow removal of files from an existing zip.
	 *
	 * @param zip   the {@link File} object for the zip file to be merged.
	 * @param names the array of file names to be removed from the zip file.
	 * @throws IOException thrown if anything happens during IO Operations.
	 */
	public static void removeFilesFromExistingZip(File zip,String[] names)
			throws IOException
	{
		// An IOException is logged and rethrown; once the copy has begun, the partly written zip
		// is dropped and the original put back first. The rename RuntimeException reaches the
		// caller as it is.
		File tmpZip=null;
		ZipInputStream zin=null;
		ZipOutputStream out=null;
		try
		{
			// Unlike the add methods, this temp file goes in the default temp folder. renameTo may
			// fail when that folder is on another file system, which raises the RuntimeException
			// below.
			tmpZip=File.createTempFile(zip.getName(),null);
			tmpZip.delete();
			if (!zip.renameTo(tmpZip))
			{
				throw new RuntimeException("could not rename the file "+zip.getAbsolutePath()+" to "+tmpZip.getAbsolutePath());
			}// if
			byte[] buf=new byte[1024];
			zin=new ZipInputStream(new FileInputStream(tmpZip));
			out=new ZipOutputStream(new FileOutputStream(zip));
			ZipEntry entry=zin.getNextEntry();
			while (entry!=null)
			{
				String name=entry.getName();
				boolean toBeDeleted=false;
				for (String value : names)
				{
					if ((new File(value).getName()).equals(name))
					{
						toBeDeleted=true;
						break;
					}// if
				}// for string s
				if (!toBeDeleted)
				{
					// Add ZIP entry to output stream.
					out.putNextEntry(new ZipEntry(name));
					// Transfer bytes from the ZIP file to the output file
					int len;
					while ((len=zin.read(buf))>0)
					{
						out.write(buf,0,len);
					}//while
				}// if !toBeDeleted
				entry=zin.getNextEntry();
			}// while
			// Close resources
			zin.close();
			out.close();
			tmpZip.delete();
		}// try
		catch (IOException e)
		{
			if (out!=null)
			{
				restoreOriginal(zin, out, zip, tmpZip);
			}// if
			logger.writeSevere(e);
			throw e;
		}// catch
	}// removeFilesFromExistingZip

	/**
	 * After a failed rewrite: closes both streams, drops the partly written zip and renames the
	 * original, kept under another name, back to the zip's path.
	 */
	private static void restoreOriginal(ZipInputStream zin, ZipOutputStream out, File zip, File original) throws IOException
	{
		zin.close();
		out.close();
		zip.delete();
		original.renameTo(zip);
	}

	/**
	 * Identify the file names in zipfile
	 *
	 * @param zipFileLocation - complete path to the zip file
	 * @return vector of file names in the zip file
	 */
	@SuppressWarnings("unchecked")
	protected Vector<String> getFilesInZip(String zipFileLocation)
	{
		//Create a Vector
		Vector vec=new Vector();

		try
		{
			//Create a ZipFile object
			ZipFile zipfInput=new ZipFile(zipFileLocation);

			//Get an enumerator that iterates around the Zip file
			Enumeration enu=zipfInput.entries();

			while (enu.hasMoreElements())
			{
				ZipEntry zipEntry=(ZipEntry) enu.nextElement();
				vec.addElement(zipEntry.getName());
			}//while

			//Close
			zipfInput.close();

		}//try
		catch (IOException ioe)
		{
			logger.writeSevere(ioe);
		}//catch

		// The vector is empty when the zip cannot be read. Directory entries are included as
		// names.
		return vec;
	}// getFilesInZip

	/**
	 * Takes in an array of filenames to delete from a given zip file
	 * @throws IOException 
	 */

	public static void deleteZipEntry (File zipfilename, String[] filesToDelete) throws IOException
	{
		File tmpZip=File.createTempFile(zipfilename.getName(),null);
        tmpZip.delete();
        // The temp copy is removed at JVM exit if an exception leaves it behind.
        tmpZip.deleteOnExit();
        if(!zipfilename.renameTo(tmpZip))
        {
        	throw new RuntimeException("could not rename the file "
        	+zipfilename.getAbsolutePath()+" to "+tmpZip.getAbsolutePath());
        }//if
        byte[] buf=new byte[1024];
        ZipInputStream zin=new ZipInputStream(new FileInputStream(tmpZip));
        ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zipfilename));
        try
        {
        ZipEntry entry=zin.getNextEntry();
        while(entry!=null)
        {
     
        	String name=entry.getName();
        	boolean notInFiles=true;
        	for(String f:filesToDelete)
        	{
        		// This matches the full entry name exactly, unlike the other methods, which
        		// compare only the file name part of each path.
        		if(f.equals(name))
        		{
        			notInFiles=false;
        			break;
        		}
        	}//for String f
        	
        	if (notInFiles)
            {
             //Add ZIP entry to output stream.
             out.putNextEntry(new ZipEntry(name));
             //Transfer bytes from the ZIP file to the output file
             int len;
             while ((len = zin.read(buf)) > 0) {
                     out.write(buf, 0, len);
                 }
             }//if
        	entry=zin.getNextEntry();
        }//while
        }//try
        catch (IOException e)
        {
        	// The partly written zip is dropped and the original put back before the caller is
        	// told, so the original is not lost when the temp copy is deleted at exit.
        	restoreOriginal(zin, out, zipfilename, tmpZip);
        	throw e;
        }//catch
               zin.close();
               out.close();
               tmpZip.delete();
	}//deleteZipEntry

	
	/**
	 * Retrieve a file from a zip file
	 *
	 * @param zipFileLocation - complete path to the zip file
	 * @param fileName        - short fileName located in the zip file
	 * @return the local path of the extracted file, or an empty string if it was not extracted
	 */
	public static String getFileInZip(String zipFileLocation,String fileName)
	{
		// This stays empty when the entry is missing or fails the folder check.
		String fileUnZipName="";
		try
		{
			//Create a ZipFile object
			ZipFile zipfInput=new ZipFile(zipFileLocation);

			//Get the required entry based on the file
			ZipEntry zipEntry=zipfInput.getEntry(fileName);

			if (zipEntry!=null)
			{
				//The extracted file must stay inside the current folder
				File baseDir=new File("").getCanonicalFile();
				File outFile=new File(baseDir,zipEntry.getName()).getCanonicalFile();
				// Entries that resolve outside the working folder, such as "../x.txt", are
				// rejected. The IOException is caught below and an empty string is returned.
				if (!outFile.toPath().startsWith(baseDir.toPath()))
				{
					zipfInput.close();
					throw new IOException("Zip entry is outside the target folder: "+zipEntry.getName());
				}//if

				//Get an input stream to the file
				InputStream inputStream=zipfInput.getInputStream(zipEntry);

				//Output the file to disk
				fileUnZipName=zipEntry.getName();
				// The file is written relative to the working folder, the same location outFile
				// was checked against.
				OutputStream outputStream=new FileOutputStream(fileUnZipName);

				//Transfer the bytes
				byte[] buffer=new byte[1024];
				int length;

				while ((length=inputStream.read(buffer))>0)
				{
					outputStream.write(buffer,0,length);
				}//while

				outputStream.close();

			}//if

			//Close
			zipfInput.close();

		}//try
		catch (Exception e)
		{
			logger.writeSevere(e);
		}//catch

		return fileUnZipName;

	}//getFileInZip

	/**
	 * Determine whether file is in a zip file
	 *
	 * @param zipFileLocation - complete path to the zip file
	 * @param fileName        - short fileName to be located in the zip file
	 * @return true if the file is in the zip file
	 */
	public static Boolean isFileInZip(String zipFileLocation,String fileName)
	{
		// This also stays false when the zip cannot be opened, so a missing zip and a missing
		// entry look the same.
		Boolean bFileFound=false;
		try
		{
			//Create a ZipFile object
			ZipFile zipfInput=new ZipFile(zipFileLocation);

			//Get the required entry based on the file
			ZipEntry zipEntry=zipfInput.getEntry(fileName);

			if (zipEntry!=null)
			{
				bFileFound=true;
			}//if

			//Close
			zipfInput.close();

		}//try
		catch (IOException ioe)
		{
			logger.writeSevere(ioe);
		}//catch

		return bFileFound;

	}//isFileInZip


}// class ZipUtils
