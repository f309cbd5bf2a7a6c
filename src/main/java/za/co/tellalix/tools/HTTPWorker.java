/*
 * Fetches a URL's text on a SwingWorker background thread. Progress strings go through publish:
 * "Sending...", "Reading..." or the I/O error message. The result is the body with every line
 * ended by CRLF. It is null when the worker is cancelled after connecting or when an I/O error
 * occurs.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

public abstract class HTTPWorker extends SwingWorker<String, String> {

  private static LharLogger logger = new LharLogger(HTTPWorker.class);

  private URL url;
  private int readTimeout;
  private int connectTimeout;
  private String threadName;

  /**
   * Shared by all workers, so each background thread gets a distinct number in its name.
   */
  private static final AtomicInteger count = new AtomicInteger();

  /**
   * This constructor leaves threadName null, so the thread name ends in "(null)".
   */
  public HTTPWorker(URL url, int readTime, int connectTime) {
    this.url = url;
    this.readTimeout = readTime;
    this.connectTimeout = connectTime;

  }

  /**
   * Defaults are a 1000 ms read timeout and a 5000 ms connect timeout.
   */
  public HTTPWorker(URL url, String threadName) {
    this.url = url;
    this.readTimeout = 1000;
    this.connectTimeout = 5000;
    this.threadName = threadName;
  }

  @Override
  protected String doInBackground() throws Exception {

    // The counter is bumped on every run, so the first worker's thread is "HTTPWorker 0(name)".
    Thread.currentThread().setName("HTTPWorker " + count.getAndIncrement() + "(" + threadName + ")");

    StringBuffer toReturn = new StringBuffer(1024);

    URLConnection c = url.openConnection();
    c.setConnectTimeout(connectTimeout);
    c.setReadTimeout(readTimeout);

    try {
      publish("Sending...");
      c.connect();

      if (isCancelled()) {
        return null;
      }
      publish("Reading...");
      InputStream isr = c.getInputStream();

      // The reader, and with it the connection's stream, is closed however reading ends.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(isr))) {
        String line = null;
        while ((line = reader.readLine()) != null) {
          toReturn.append(line).append("\r\n");
        }
        return toReturn.toString();
      }
    } catch (IOException exp) {
      publish(exp.getMessage());
      logger.writeWarningInSingleLine(exp);

    }
    return null;
  }
}
