package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class LharFtpUploader
{
	private static LharLogger logger = new LharLogger(LharFtpUploader.class);
	
	/**
	 * Returns false when no connection opens after the retries or when copying fails; the input
	 * stream is closed here only when the copy completes.
	 */
	public static boolean uploadFileFromInputStream(InputStream inputStream, String fileName, String serverIpAddress)
	{
		boolean success = false;
        try
        {          
            OutputStream out = buildOutputStreamFromServerIpAndFileName(serverIpAddress, fileName);
            if(out != null)
            {
                success = uploadFileUsingStreams(inputStream, out);
            }
        }
        catch(Exception e)
        {
        	logger.writeSevere(e);
        }
    
        return success;
	}
	
	/**
	 * Copies one byte at a time until read returns -1, then closes output before input; success is
	 * set only after both closes pass, and any exception returns false with the streams left as
	 * they were.
	 */
	private static boolean uploadFileUsingStreams(InputStream in, OutputStream out)
	{
		boolean success = false;
		
		int expectedUpload 	= 0;
        int theByte 		= 0;
        
		try
        {
			expectedUpload 	= (in.available()/16) + 1;
                        
            for(;;)
            {
                theByte = in.read();
                
                if (theByte < 0) break; // stream end encountered
                
                out.write(theByte);
            }
            
            out.close();
            in.close();
            
            success = true;            
        }
		catch(Exception e)
        {
        	logger.writeSevere("Not able ftp file!",e);
        }  
		
		return success;
	}

	/**
	 * Parameter order here is (bytes, server, name), unlike uploadFileFromInputStream, which takes
	 * (stream, name, server).
	 */
	public static boolean uploadFileFromByteArray(byte[] xmlBytes, String serverIpAddress, String fileName)
	{
		boolean success = false;
		
		try
        {          
            InputStream inputStream = new ByteArrayInputStream(xmlBytes);
    			
    		OutputStream out = buildOutputStreamFromServerIpAndFileName(serverIpAddress, fileName);
            
    		if(out != null)
    		{            
                success = uploadFileUsingStreams(inputStream, out);
            }
    		// else not able connect so return false
        }
        catch(Exception e)
        {
    		logger.writeSevere(e);
        }
		
		return success;
	}

	public static boolean uploadFileFromDisk(String pathToFileName, String serverIpAddress)
	{
		boolean success = false;
		
		try
		{
			File file = new File(pathToFileName);
			String fileNameOnly = file.getName();
			
			FileInputStream inputStream = new FileInputStream(pathToFileName);
			OutputStream out = buildOutputStreamFromServerIpAndFileName(serverIpAddress, fileNameOnly);
			
			if(out != null)
			{
				success = uploadFileUsingStreams(inputStream, out);
			}
			else
			{
				// Without a connection the copy never runs, so the local file handle is closed
				// here instead.
				inputStream.close();
			}
			
			String ftpUrl = "ftp://" + serverIpAddress +"/" + fileNameOnly;
			
			if(success)
			{
				logger.writeWarning("Succesfully uploaded: " + ftpUrl);
			}
			else
			{
				logger.writeSevere("Upload fialed: " + ftpUrl);
			}
        }
        catch(Exception e)
        {
    		logger.writeSevere(e);
        }
		
		return success;
	}

	/**
	 * Makes up to four attempts with a 5 s connect and a 10 s read timeout, returning null if all
	 * fail. tryCounter drops before each attempt, so after the first failure it is 3 and the
	 * message reads "Try 1 of 4".
	 */
	private static OutputStream buildOutputStreamFromServerIpAndFileName(String serverIpAddress, String fileName)
	{
		int tryCounter 				= 4;
		boolean hasConnected 		= false;
		OutputStream outputStream = null;
	
		while(!hasConnected && tryCounter > 0)
		{
			try 
			{
				tryCounter = tryCounter - 1;
				String ftpUrl = "ftp://" + serverIpAddress +"/" + fileName;
		    	URL url = new URL(ftpUrl);
		    	URLConnection urlc = url.openConnection();
		    	urlc.setConnectTimeout(5000);
		    	urlc.setReadTimeout(10000);
		    	// A failure in any step above is caught below and counts as one attempt.
		    	outputStream = urlc.getOutputStream();
		    		
		    	hasConnected = true;
			} 
			catch (Exception e) 
			{
				int tryNumber = 4 - tryCounter;
				
				String message = "Try " + tryNumber + " of 4 Failed!";
				logger.writeWarning(message,e);
			}
		}
		
		return outputStream;
	}

	/**
	 * The resource name doubles as the remote name, so any slashes in it stay in the FTP path.
	 */
	public static boolean uploadFileFromResources(String fileName, String serverIpAddress)
	{
		boolean success = false;
		
		try
		{
			URL pathToFileName = ResourceManager.getURL(fileName);
			InputStream inputStream = pathToFileName.openStream();
			success = uploadFileFromInputStream(inputStream, fileName, serverIpAddress);
			if(success)
			{
				logger.writeWarning(fileName);
			}
        }
        catch(Exception e)
        {
    		logger.writeSevere(e);
        }
		
		return success;
	}

	/**
	 * Uploads only regular files directly inside the folder, not subfolders, walking from the last
	 * entry to the first. One failed upload makes the result false but the rest still run; an
	 * empty folder returns true.
	 */
	public static boolean uploadFoldersContents(String srcFolderPath, String serverIpAddress)
	{
		boolean success = true;
		File folder = new File(srcFolderPath);
		File[] files = folder.listFiles();
		// A path that is not a folder has nothing to list.
		if (files == null)
		{
			return false;
		}
		
		for(int counter = files.length - 1; counter > -1; counter --)
		{
			File file = files[counter];
			if(file.isFile())
			{
				if(!uploadFileFromDisk(file.getAbsolutePath(), serverIpAddress))
				{
					success = false;
				}
			} 
		}
		return success;
	}
}
