package za.co.tellalix.tools;

import java.net.HttpURLConnection;

/**
 * Watches one HTTP read from a second thread. Once the connection's connect and read timeouts
 * have both passed, it disconnects the connection and interrupts the reading thread, so that a
 * read stuck on the socket ends. Interrupting this thread first (the read finished) ends it
 * quietly.
 */
public class InterruptThread implements Runnable
{
	private static LharLogger logger = new LharLogger(InterruptThread.class);

	private Thread readingThread;
	private HttpURLConnection connection;

	public InterruptThread(Thread readingThread, HttpURLConnection connection)
	{
		this.readingThread = readingThread;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(connection.getConnectTimeout() + connection.getReadTimeout());
		}
		catch (InterruptedException e)
		{
			return;
		}
		logger.writeInfo("Read of " + connection.getURL() + " timed out, disconnecting");
		connection.disconnect();
		readingThread.interrupt();
	}
}
