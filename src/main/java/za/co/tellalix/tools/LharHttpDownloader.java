/*
 * Downloads one resource over HTTP synchronously: starts an LharHttpWorker with 3 s timeouts,
 * polls every 10 ms until it is done, and sets success false only if the worker threw; the bytes
 * may be null even on success.
 */
package za.co.tellalix.tools;

public class LharHttpDownloader
{
	// multi thread safe
	public static synchronized byte[] readFile(String address, String resource, Holder<Boolean> success)
	{
		byte[] bytes = null;
		LharHttpWorker httpWorker = new LharHttpWorker("LharHttpDownloader", address, resource, 3000, 3000);
		httpWorker.start();
		
		while(!httpWorker.isDone())
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
		
		bytes = httpWorker.getBytesRead();
		
		if(httpWorker.exceptionOccured)
		{
			success.set(false);
		}
		else
		{
			success.set(true);
		}
		
		return bytes;
	}
}
