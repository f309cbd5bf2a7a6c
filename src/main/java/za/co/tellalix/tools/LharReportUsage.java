/*
 * Uploads a local file to a report server so that an upload can resume. send builds a name from
 * the user's name, a fixed key and the file's modification time, asks by GET how much is done,
 * reads the JSON reply into a status object, then PUTs the file from that offset. A system
 * property sets the server address, and a fallback is used without it. Failures are printed and
 * give false.
 */
package za.co.tellalix.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class LharReportUsage
{
	/**
	 * The server's base URL can be set with this system property.
	 */
	public static final String BASE_URL_PROPERTY = "za.co.tellalix.tools.reportUsageUrl";

	/**
	 * Used when the system property is unset.
	 */
	private static final String DEFAULT_BASE_URL = "https://reportusage.example";

	private static final String strServerMlmLogKey="mlmToolDebugLog";
	
	private String getBaseUrl()
	{
		return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
	}

	private String getGetUrl(String fileNameParam)
	{
		return getBaseUrl() + "/uploadStatus/?" + fileNameParam;
	}
	
	private String getPostUrl()
	{
		return getBaseUrl() + "/upload";
	}

    /**
     * The date comes from the file's last-modified time, not the clock. A user "A.B" gives
     * "a_b_mlmToolDebugLog_<date>.zip".
     */
    private static String buildFileName(File fileObj)
    {
        long lastModifiedTime = fileObj.lastModified();
		String currentDate = LharTime.getCurrentAsStringFileNameSafe(new Date(lastModifiedTime));
		currentDate = currentDate.replace(" ", "_");
		
        String username = LharSystemProperty.getUsersUsername().replace(".","_").toLowerCase();
        return username + "_" + strServerMlmLogKey+ "_" + currentDate + ".zip";
    }

	public boolean send(String filePath, String subject)
	{
		boolean uploadOk = false;
		try
		{
			int maxAttempts = 1;
			// maxAttempts is decremented before the check, so the body runs once and the sleep is
			// skipped; with 2 it would pause ten seconds and retry unless the first attempt
			// succeeded.
			while ((maxAttempts > 0) && (uploadOk == false))
			{
				maxAttempts--;

				File fileObj = new File(filePath);
				long lastModifiedTime = fileObj.lastModified();
				String fileName = buildFileName(fileObj);
				
				// The modification time in milliseconds is appended to the name with no separator.
				String getUrl = getGetUrl(fileName + lastModifiedTime);
				
				String ret = sendGET(getUrl);
				// A null status skips the upload and leaves false.
				LharReportUsageUploadStatusGet get = LharJSon.JSonToObject(ret,LharReportUsageUploadStatusGet.class);
				if (get != null)
				{
					String postUrl = getPostUrl();
				
					// A completed count of 0 becomes -1, meaning no skip, so the whole file is
					// sent; any other count skips that many bytes.
					if (get.completed == 0)
					{
						uploadOk = sendPut(postUrl, filePath, fileName, subject, -1);
					}
					else
					{
						uploadOk = sendPut(postUrl, filePath, fileName, subject, get.completed);
					}
				}
				if (maxAttempts > 0)
				{
					Thread.sleep(10000);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return uploadOk;
	}

	/**
	 * Lines are joined without separators. A non-2xx reply makes getInputStream throw IOException,
	 * which send turns into false.
	 */
	private String sendGET(String url) throws IOException  {

		URL requestUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

		// optional default is GET
		con.setRequestMethod("GET");

		BufferedReader in = new BufferedReader(
				new InputStreamReader(con.getInputStream()));
		StringBuffer response = new StringBuffer();
		String inputLine;

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		return response.toString();
	}

	/**
	 * x-filesize is the whole file's length even when bytes are skipped. A null subject is sent as
	 * "null", and bytes are copied one at a time.
	 */
	private boolean sendPut(String urlStr, String filePath, String fileName, String subject, int seekPos)
	{
    	boolean result = false;

        HttpURLConnection connection = null;
        try
        {
        	
        	URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            
            File fileObj = new File(filePath);
            long fileSize = fileObj.length();
            long lastModifiedTime = fileObj.lastModified();
            
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("content-type", "application/zip");
			connection.setRequestProperty("x-filename", "" + fileName );
            connection.setRequestProperty("x-filesize", "" + fileSize);
            connection.setRequestProperty("x-modified", "" + lastModifiedTime);
            connection.setRequestProperty("x-subject", "" + subject);

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

			BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
			FileInputStream fis = new FileInputStream(fileObj);
			BufferedInputStream is = new BufferedInputStream(fis);

			if (seekPos != -1)
				is.skip(seekPos);
			
			for (int b = is.read(); b > -1; b = is.read())
				os.write(b);
			is.close();
			os.close();

			String responseMessage = connection.getResponseMessage();
			System.out.println(String.format("ErrorLog Upload Response (%s): %s", fileName, responseMessage));
            
            int responseCode = connection.getResponseCode();
            // Codes 200 to 202 count as success, and the reply body is read and dropped.
            if (responseCode >= 200 && responseCode <= 202) 
            {
            	InputStream responseStream = connection.getInputStream();
                int b = 1;
                while ((b = responseStream.read()) > 0);
                result = true;
            }
            else
            {                
                InputStream responseStream = connection.getErrorStream();
            }
            connection.disconnect();
        }
        catch (Exception ex)
        {
        	System.out.println("Error with error upload: " + ex.getMessage());
        	ex.printStackTrace();
        }
        
		return result;
    }

}
