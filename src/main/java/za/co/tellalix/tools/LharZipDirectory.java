/*
 * Wraps one zip archive opened as a NIO zip file system. Callers can copy local files into it,
 * read or write single entries as bytes or streams, list and delete entries, and copy the whole
 * tree back out to a local folder. The constructor checks the file name and opens the archive, and
 * the other instance methods work through zipFileSystem, so it must be open and not yet closed.
 * Most single-entry methods log their errors and turn them into null, -1 or no action rather than
 * throwing. copyAllTo walks the root entries, recursing into folders, and stops at the first file
 * it cannot save, leaving false in the caller's holder.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.zip.ZipError;

public class LharZipDirectory
{
    private LharLogger logger = new LharLogger(LharZipDirectory.class);
    /**
     * Set by open() and cleared by a successful close(); it is null before then, and also when the
     * constructor skipped open().
     */
    private FileSystem zipFileSystem;
    /**
     * The path open() reads; it is stored even when the name fails validation.
     */
    private String     zipFullFileName;

    public LharZipDirectory(String fullFileName) throws Exception
    {
    	// Throws on an invalid name; the holder only catches the validation text, which is then
    	// discarded.
    	this(fullFileName, true, new Holder<String>(null));
    }
    
    /**
     * outError receives the text from LharFile.isValidFullFileName, which is appended to the
     * message. With throwOnError false, an invalid name only logs a warning and open() is not
     * called, so zipFileSystem stays null.
     */
    public LharZipDirectory(String fullFileName, boolean throwOnError, Holder<String> outError) throws Exception 
    {
        zipFullFileName = fullFileName; 
                
        if  (!LharFile.isValidFullFileName(fullFileName, outError))
        {
        	String msg = String.format("Invalid full file name '%s'.", fullFileName )+ "\r\n" + outError.get();
        	if (throwOnError)
        	{
        		logger.writeSevere(msg);
        		throw new Exception(msg);
        	}
        	else
        	{
        		logger.writeWarning(msg);
        	}
        }
        else
        {
        	// A name that passes validation can still fail to open, for example when the file is
        	// missing, and that IOException reaches the caller.
        	open();
        }
    }

    /**
     * newFileSystem with a null loader picks an installed provider for the file and opens an
     * existing archive only, so a missing file fails. ZipError is an Error, not an Exception, so
     * it is named separately to make sure a damaged archive is still caught. A second failure
     * becomes an IOException whose message comes from describeOpenProblem and whose cause is the
     * last error.
     */
    public void open() throws IOException
    {
    	Path path = Paths.get(this.zipFullFileName);
        try {
            // First attempt
            this.zipFileSystem = FileSystems.newFileSystem(path, (ClassLoader) null);
        } catch (Exception | ZipError ex) {
            logger.writeWarning("Could not open zip, retrying once with the same path. File=" + path + " Error=" + ex);
            try {
                // Retry once
                this.zipFileSystem = FileSystems.newFileSystem(path, (ClassLoader) null);
            } catch (Exception | ZipError ex2) {
                // Convert low-level ProviderNotFoundException into a clearer message
                throw new IOException(describeOpenProblem(path, ex2), ex2);
            }
        }
    }
    	
    /**
     * Files.notExists is true only when the file is known to be absent, so a path whose state
     * cannot be read falls through to the general message. ProviderNotFoundException means no
     * provider accepted the file and is reported as an invalid zip; any other error is shown
     * through its toString.
     */
    private static String describeOpenProblem(Path path, Throwable ex) {
        if (Files.notExists(path)) {
            return String.format("Zip file not found: '%s'.", path);
        }
        String why;
        if (ex instanceof ProviderNotFoundException) {
            why = "it is not a valid zip file (it may be damaged or only partly downloaded)";
        } else {
            why = ex.toString();
        }
        return String.format(
            "Could not open zip file '%s': %s\r\n" +
            "If the file is in a OneDrive or other cloud-synced folder, make it available offline and try again. " +
            "Also check that no other program has the file open.",
            path, why);
    }

    /**
     * The entry name is zipTargetFolder, a slash and the source's file name, so "x/logo.gif" with
     * folder "a" gives "a/logo.gif". createDirectory makes only one level and fails if its own
     * parent is missing. Any IOException, including a missing source, is logged and not thrown.
     */
    public void copyFileTo(String from, String zipTargetFolder)
    {
        Path externalFile = FileSystems.getDefault().getPath(from).toAbsolutePath();
    	String zipFileName = zipTargetFolder + "/" + externalFile.getFileName();
        Path pathInZipfile = zipFileSystem.getPath(zipFileName);
        
 		try {
    		Path parentPathInZipfile = pathInZipfile.getParent();
    		if (!Files.exists(parentPathInZipfile))
            {
    			Files.createDirectory(parentPathInZipfile);
            }
         // overwrite existing file
         Files.copy( externalFile, pathInZipfile, 
                 StandardCopyOption.REPLACE_EXISTING );
		} catch (IOException e) {
           logger.writeSevere(e.getMessage(), e);
		}
    }
    
    /**
     * Returns true whenever it returns normally; an IOException from closing is rethrown and
     * leaves the field set. The zip file system writes its changes to the archive when it is
     * closed, so copies, writes and deletes reach the file only after this call. A second call
     * does nothing.
     */
    public boolean close() throws Exception
    {
    	boolean rc = true;
	     if (this.zipFileSystem != null)
	     {
	    	 try {
				logger.writeInfo(this.zipFileSystem.toString());
				this.zipFileSystem.close();
    			this.zipFileSystem = null;
			} catch (IOException e) {
		           throw e;		
			}
	     }
	     return rc;
    }
    
    /**
     * Returns bare file names rather than full paths. The list is empty when rootPath is missing
     * or listing fails.
     */
    public ArrayList<Path> getFilesInPath(String rootPath)
    {
    	ArrayList<Path> rc = new ArrayList<Path>();
    	
    	Path root = zipFileSystem.getPath(rootPath);
    	if (Files.exists(root))
    	{
	    	    	
			try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(root)) {
			    for (Path path : directoryStream) {
			    	// Only the last name element is kept, so callers must join it with the folder
			    	// themselves, as the private copyAllTo does.
			    	rc.add(path.getFileName());
			    }
			} catch (IOException | DirectoryIteratorException ex) {
		        logger.writeSevere(ex.getMessage(), ex);
			}
	    }
    	
    	return rc;
    }

	
	/**
	 * The name gets a leading slash so it is looked up from the archive root. Files are deleted as
	 * they are visited, and each folder in postVisitDirectory once its contents are gone; a folder
	 * iteration error is rethrown and ends the walk. Any failure is only logged, so entries
	 * already removed stay removed.
	 */
	public void deleteFile(String zipFile)
    {
		try{
			logger.writeInfo(zipFile);
			Path file = zipFileSystem.getPath("/" + zipFile);
	        if (Files.exists(file))
	        {
	        	// delete the entry and, for a folder, everything below it
	    		Files.walkFileTree(file, new SimpleFileVisitor<Path>()
	    		{ 
		    	      @Override 
		    	      public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException 
		    	             { 
		    	                 Files.delete(path); 
		    		             return FileVisitResult.CONTINUE;
		    		          } 
		    		
		    		
		    		@Override
		    		public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
		    		{
		                   if( exc == null ) { 
		                       Files.delete(dir); 
		                       return(FileVisitResult.CONTINUE);
		                   }else { 
		                       throw( exc ); 
		                   } 
		    		}
		    	});   
	        }
	        else
	        {
	        	logger.writeWarning("File doesn't exist.");
	        }
		}
		catch(Exception e)
		{
			logger.writeSevere(e.getMessage(), e);
        }
	}

	/**
	 * Names are deleted in list order, and because deleteFile logs its own failures, one bad name
	 * does not stop the rest.
	 */
	public void deleteFiles(ArrayList<String> zipFileNames)
	{
		for (String zipFile: zipFileNames)
    	{
			logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
    		deleteFile(zipFile);
    	}
	}

	
	/**
	 * Reads the whole entry into memory; null means the entry is missing or the read failed, and
	 * failures are logged.
	 */
	public byte[] getFilesBytes(String zipFile)
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
		try
		{
			
			Path p = zipFileSystem.getPath(zipFile);
			if (!Files.exists(p))
				return null;
	        return Files.readAllBytes(p);

        } catch (Exception e)
        {
        	logger.writeSevere(e.getMessage(), e);
        }
		
		return null;
	}


	/**
	 * -1 marks a missing entry or a failure, so 0 still means an existing empty entry.
	 */
	public long getFileSize(String zipFile) 
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
		try
		{
			Path p = zipFileSystem.getPath(zipFile);
			if (!Files.exists(p))
				return -1;
		      return Files.size(p);
        } catch (Exception e)
        {
        	logger.writeSevere(e.getMessage(), e);
        }
		
		return -1;		
	}


	/**
	 * The returned stream is open and the caller must close it; null means a missing entry or a
	 * logged failure.
	 */
	public InputStream getFilesInputStream(String zipFile)
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
		try
		{
			Path p = this.zipFileSystem.getPath(zipFile);
			if (!Files.exists(p))
				return null;
	        return Files.newInputStream(p, StandardOpenOption.READ);
        } catch (Exception e)
        {
        	logger.writeSevere(e.getMessage(), e);
        }
		
		return null;
	}

	
	/**
	 * Files.write is given only WRITE, which does not create the target, so a missing entry is
	 * first made empty, together with its parent if that single folder level is absent. A failure
	 * there is logged and the write is still tried, and it is logged as well if it fails.
	 */
	public void setFileFromBytes(String zipFile, byte[] bytes)
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
        Path p = this.zipFileSystem.getPath(zipFile);
		
        if (!Files.exists(p))
        {
        	try {
				Path parent = p.getParent();
				if (parent != null)
					if (!Files.exists(parent) )
						Files.createDirectory(p.getParent());
				Files.createFile(p);
			} catch (IOException e) {
				logger.writeSevere(e.getMessage(), e);
			}
        }
		try {
			Files.write(p, bytes, StandardOpenOption.WRITE);		
		} catch (IOException e) {
			logger.writeSevere(e.getMessage(), e);
		}
	}

	/**
	 * Files.copy reads inputStream to its end but does not close it, so the caller still owns it.
	 * REPLACE_EXISTING lets the copy overwrite the entry, including the empty one created just
	 * above.
	 */
	public void setFileFromInputStream(String zipFile, InputStream inputStream)
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
        Path p = this.zipFileSystem.getPath(zipFile);
		
        if (!Files.exists(p))
        {
        	try {
				Path parent = p.getParent();
				if (parent != null)
					if (!Files.exists(parent) )
						Files.createDirectory(p.getParent());
				Files.createFile(p);
			} catch (IOException e) {
				logger.writeSevere(e.getMessage(), e);
			}
        }
		try {
			Files.copy(inputStream, p, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.writeSevere(e.getMessage(), e);
		}

	}

	/**
	 * Prepares the entry the same way as setFileFromBytes, then opens it with WRITE only. The
	 * caller must close the returned stream, and the archive receives the data only after close()
	 * on this object. Null means the stream could not be opened.
	 */
	public OutputStream getOutputStream(String zipFile)
	{
		logger.writeInfo(this.zipFileSystem.toString() + " " + zipFile);
        Path p = this.zipFileSystem.getPath(zipFile);
		
        if (!Files.exists(p))
        {
        	try {
				Path parent = p.getParent();
				if (parent != null)
					if (!Files.exists(parent) )
						Files.createDirectory(p.getParent());
				Files.createFile(p);
			} catch (IOException e) {
				logger.writeSevere(e.getMessage(), e);
			}
        }
		try {
			return Files.newOutputStream(p, StandardOpenOption.WRITE);

		} catch (IOException e) {
			logger.writeSevere(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Manual check that copies two files from the user's documents folder into folders "zoeloe"
	 * and "a" of project.zip; close() then writes them to the archive.
	 */
	public static void main(String[] args) throws Throwable 
	{
			String zipFileName = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "project.zip";
			String filepath1 = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "masterController.xml";
	    	String filepath2 = LharSystemProperty.getUsersMyDocumentsFolderWithSepAfter() + "logo.gif";

			LharZipDirectory zd = new LharZipDirectory(zipFileName);
			zd.copyFileTo(filepath1, "zoeloe");
		    zd.copyFileTo(filepath2, "a");  
	    	zd.close();  
	 }
	
	@Override
	public String toString() {
		// Usable only while open, since it delegates to zipFileSystem.
		return this.zipFileSystem.toString();
	}

	/**
	 * Set the holder to true before calling: after a folder, the loop goes on only while the
	 * holder reads true, and only a failed file changes it, to false. Root entries come from
	 * getFilesInPath("/") as bare names, which also serve as the folder paths passed to the
	 * recursive overload.
	 */
	public void copyAllTo(String targetPath,
			final Holder<Boolean> allFilesSavedSuccessfully) 
	{
		for (Path folderOrFile: getFilesInPath("/"))
		{
			if (Files.isDirectory(zipFileSystem.getPath("/" + folderOrFile)))
			{
				// E.g. entry "docs" becomes local folder targetPath + separator + "docs". mkdir
				// creates one level, and its result is not checked.
				String subFolder = targetPath + LharSystemProperty.getSep() + folderOrFile.getFileName().toString().replaceAll("/", "");
				new File(subFolder).mkdir();
				copyAllTo(targetPath + LharSystemProperty.getSep() + folderOrFile.getFileName().toString().replaceAll("/",""), folderOrFile, allFilesSavedSuccessfully);
				// A failure anywhere below leaves false here, so the loop falls through to the
				// break and stops.
				if (allFilesSavedSuccessfully.get())
					continue;
			}
			else
			{
				String fullFileName = targetPath + LharSystemProperty.getSep() + folderOrFile.getFileName().toString();
				// Root files are looked up with a leading slash, for example "/notes.txt".
				String zipFileName = "/" + folderOrFile.toString();
					
					boolean isValid = this.copyFileOutOfZip(fullFileName, zipFileName);

					if (isValid)
							continue;
						else
						{
							allFilesSavedSuccessfully.set(isValid);
							break;
						}
			}

			// Reached only when a folder's copy reported a failure.
			break;
		}
	}

	/**
	 * Any exception from reading or saving counts as a failure and returns false instead of
	 * propagating.
	 */
	private boolean copyFileOutOfZip(String localFileName, String zipFileName) {
		File localFile = new File(localFileName);
		boolean isValid;
		try {
			isValid = LharFile.saveInputStringToFile(getFilesInputStream(zipFileName), localFile);
		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * folder is the path in the zip; the entry name is it joined with the child name, e.g. "docs"
	 * and "readme.txt" give "docs/readme.txt".
	 */
	private void copyAllTo(String targetPath, Path folder,
			final Holder<Boolean> allFilesSavedSuccessfully) {
		for (Path folderOrFile: getFilesInPath(folder.toString()))
		{
			Path pathInZip = folder.resolve(folderOrFile);
			// The joined child path gets a leading slash before the folder check, so the check
			// runs from the archive root.
			if (Files.isDirectory(zipFileSystem.getPath("/" + pathInZip)))
			{
				String newPath = targetPath + LharSystemProperty.getSep() + folderOrFile.getFileName().toString().replaceAll("/", "");
				new File(newPath).mkdir();

				copyAllTo(newPath, pathInZip, allFilesSavedSuccessfully);
				
				if (allFilesSavedSuccessfully.get())
					continue;
			}
			else
			{
				String fullFileName = targetPath + LharSystemProperty.getSep() + folderOrFile.getFileName();
				String zipFileName = "/" + pathInZip;
					
				boolean isValid = this.copyFileOutOfZip(fullFileName, zipFileName);
				if (isValid)
					continue;
				// The failure is recorded before the break, so each caller up the recursion also
				// breaks, and the whole copy ends at the first file that cannot be saved.
				allFilesSavedSuccessfully.set(false);
			}
			break;
		}

	}
}
