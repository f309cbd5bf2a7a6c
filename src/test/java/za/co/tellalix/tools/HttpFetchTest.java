package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import net.htmlparser.jericho.Source;

/** Pages served on 127.0.0.1 port 80, where LharHttpWorker always fetches. */
class HttpFetchTest
{
	static HttpServer server;
	/**
	 * Counts requests for page.htm, so a test can show that a call reused bytes it already held
	 * instead of fetching again.
	 */
	static AtomicInteger pageRequests = new AtomicInteger();
	static final String PAGE = "<html><body><input name=\"O\" value=\"42\">"
			+ "<table><tr><td>Pump one<input name=\"P\" value=\"7\r\n\"></td></tr></table></body></html>\n<p>second line</p>\n";

	@BeforeAll
	static void serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// A cached pool lets each exchange run on its own thread, so slow.htm, which holds its
		// connection for about 30 s, does not hold up the other pages.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/page.htm", ex -> {
			pageRequests.incrementAndGet();
			reply(ex, PAGE);
		});
		// Answers with status 200, so only the error text in the body can mark this page as
		// missing.
		server.createContext("/missing.htm", ex -> reply(ex, "<h1>Error 404</h1> not here"));
		server.createContext("/tiny.htm", ex -> reply(ex, "x"));
		server.createContext("/slow.htm", ex -> {
			// A length of 0 makes the server send the body chunked with no declared length, so the
			// client cannot know where it ends and keeps reading one byte a second.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream os = ex.getResponseBody())
			{
				for (int i = 0; i < 30; i++)
				{
					os.write('a');
					os.flush();
					Thread.sleep(1000);
				}
			}
			catch (Exception e)
			{
				// the client went away
			}
		});
		server.start();
	}

	static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte count is sent, so the client sees the body end once all bytes are
		// written.
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	@Test
	void readFileReturnsTheServedBytes()
	{
		Holder<Boolean> success = new Holder<>(null);
		// The host names port 8080 while the server listens only on 80, so the served bytes come
		// back only if the fetch goes to port 80 anyway.
		byte[] bytes = LharHttpDownloader.readFile("127.0.0.1:8080", "page.htm", success);
		assertEquals(PAGE, new String(bytes, StandardCharsets.UTF_8));
		assertTrue(success.get());
	}

	@Test
	void error404AndTinyBodiesGiveNull()
	{
		Holder<Boolean> success = new Holder<>(null);
		assertNull(LharHttpDownloader.readFile("127.0.0.1", "missing.htm", success));
		// Both pages answer with status 200; the null comes from the bodies, here a body of one
		// byte.
		assertNull(LharHttpDownloader.readFile("127.0.0.1", "tiny.htm", success));
	}

	@Test
	void aReadThatNeverEndsIsCutOffAfterBothTimeouts()
	{
		Holder<Boolean> success = new Holder<>(null);
		long start = System.currentTimeMillis();
		// The body would take about 30 s, so a null well before that, with the bounds below, shows
		// the client gave up by itself.
		assertNull(LharHttpDownloader.readFile("127.0.0.1", "slow.htm", success));
		long took = System.currentTimeMillis() - start;
		assertFalse(success.get());
		// The disconnect waits for the stream's lock, which the reader takes again after each byte,
		// so the cut can come some seconds after the timeouts; the server alone would take 30 s.
		assertTrue(took >= 6000 && took < 25000, "took " + took);
	}

	@Test
	void httpWorkerGivesThePageWithCrLfLines() throws Exception
	{
		HTTPWorker worker = new HTTPWorker(new URL("http://127.0.0.1/page.htm"), "test")
		{
		};
		worker.execute();
		// Every line end in the expected text becomes "\r\n": the first replace turns "7\r\n" into
		// "7\n" so the second gives "7\r\n" and not "7\r\r\n", and the two "\n" after the tags
		// become "\r\n" too.
		assertEquals(PAGE.replace("\r\n", "\n").replace("\n", "\r\n"), worker.get());
	}

	@Test
	void parserAndReaderFindTheWantedAttribute()
	{
		Holder<byte[]> bytes = new Holder<>(null);
		// The bytes holder is filled with the page as fetched and is passed on to the calls below.
		assertEquals("42", LharWebPageParser.getAttributesValue("127.0.0.1", "page.htm", "name", "O", "value", bytes));
		assertEquals(PAGE, new String(bytes.get(), StandardCharsets.UTF_8));
		assertEquals("42", LharWebPageReader.getAttributesValue("127.0.0.1", "page.htm", "name", "O", "value", new Holder<>(null)));
		assertNull(LharWebPageReader.getAttributesValue("127.0.0.1", "page.htm", "name", "Q", "value", new Holder<>(null)));

		Holder<Source> source = new Holder<>(null);
		// The value attribute is "7\r\n" in the page but comes back as "7", without its line
		// break.
		assertEquals("7", LharWebPageParser.getAttributesValueViaContainerElementContent("127.0.0.1", "page.htm", "td", "Pump", "name", "P", "value", bytes, source));
		// Read after the parser's call, so the next check shows the reader made no request of its
		// own when handed the filled bytes and source holders.
		int fetched = pageRequests.get();
		assertEquals("7", LharWebPageReader.getAttributesValueViaContainerElementContent("127.0.0.1", "page.htm", "td", "Pump", "name", "P", "value", bytes, source));
		assertEquals(fetched, pageRequests.get());
		// No td holds the text "Valve", so no container is found and the answer is null.
		assertNull(LharWebPageParser.getAttributesValueViaContainerElementContent("127.0.0.1", "page.htm", "td", "Valve", "name", "P", "value", bytes, source));
		assertNull(LharWebPageReader.getAttributesValueViaContainerElementContent("127.0.0.1", "page.htm", "td", "Pump", "name", "Q", "value", bytes, source));
	}
}
