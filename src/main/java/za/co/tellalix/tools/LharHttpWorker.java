/*
 * Fetches a resource over plain HTTP on a Worker thread: do_work reads the whole body into
 * bytesRead, then sets the volatile done flag that callers poll. During the read a helper thread
 * is given this thread and the connection, and stop interrupts that helper. Failed reads set
 * exceptionOccured and leave null, while a 404 page or a body under two bytes gives null without
 * it.
 */
package za.co.tellalix.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LharHttpWorker extends Worker
{
	private String filename;
	private String address;
	private static LharLogger logger = new LharLogger(LharHttpWorker.class);
	
	private byte[] bytesRead = null;
	/**
	 * volatile so a polling thread sees the worker thread's write without locking.
	 */
	private volatile boolean done = false;
	private Thread connectionThread;
	private int connectionTimeout = 5000;
	private int readTimeout = 5000;

	public boolean exceptionOccured;
	
	public LharHttpWorker(String name, String address, String filename, int connectionTimeout, int readTimeout)
	{
		super(name);
		
		this.address 	= address;
		this.filename 	= filename;
		this.connectionThread = null;
		this.connectionTimeout = connectionTimeout;		
		this.readTimeout = readTimeout;
					
		// Runs last, after every field is assigned.
		start(); // by superclass Worker
	}
	
	public String getFilename()
	{
		return this.filename;
	}	
	
	public byte[] getBytesRead()
	{
		return bytesRead;
	}
	
	public synchronized void stop() 
	{
		super.stop();
		
		try
		{
			if(this.connectionThread != null)
			{
				this.connectionThread.interrupt();
			}
		}
		catch(Exception e)
		{
			logger.writeSevere(e);
		}
	}
	
	@Override
	protected void do_work() 
	{
		bytesRead = this.readDataBlockUsingHttp(this.filename);
		// bytesRead is assigned before done, so a thread that reads done as true also sees the
		// bytes.
		this.done = true;
		this.stop();
	}

	public boolean isDone() 
	{
		return done;
	}
	
	public synchronized byte[] readDataBlockUsingHttp(String resource)
	{
		byte[] data					= null;
		String httpError 			= "Error 404";
		URL url 					= null;
		HttpURLConnection urlConnection = null;
					
		try
		{
			// http does not use the port part of the address
			String ip = this.address.split(":")[0];
			
			url = new URL("http:" + "//" + ip + "/" + resource );
						
			InputStream is = null;
			try 
			{				
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(connectionTimeout);
				urlConnection.setReadTimeout(readTimeout);
				
				// A 2nd thread that can interrupt this thread when the socket is stuck reading.
				this.connectionThread = new Thread(new InterruptThread(Thread.currentThread(), urlConnection));
				this.connectionThread.setName("readDataBlockUsingHttp HttpWorker");
				this.connectionThread.start();
				
				is = urlConnection.getInputStream();
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int read = is.read();
				// Once isAlive() turns false the loop ends and the bytes read so far are kept.
				while(isAlive() && read > -1)
				{
					bos.write(read);
					read = is.read();					
				}
								
				bos.flush();
				byte[] byteArray = bos.toByteArray();
				// Decoded with the platform charset only to search for the error marker.
				String text = new String(byteArray);
				
				// An "Error 404" page or an empty body counts as no data
				if(text.contains(httpError) || byteArray.length <= 0)
				{
					byteArray = null;					
				}
				
				data = byteArray;
			}
			catch (IOException e)
			{
				data = null;
				this.exceptionOccured = true;
				logger.writeInfoInSingleLine("error IOException", e);				
			}
			catch (Exception e)
			{
				data = null;
				this.exceptionOccured = true;
				logger.writeWarningInSingleLine("error Exception", e);				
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
						// close failures are ignored
					}
				}
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
		catch (MalformedURLException e)
		{
			data = null;
			logger.writeSevere(e);			
		}
		
		if(data != null)
		{
			if(data.length < 2) // data shorter than two bytes is treated as empty
			{
				data = null;
			}
			
		}
		
		return data;
	}	
}
