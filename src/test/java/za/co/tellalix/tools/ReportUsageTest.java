/*
 * Starts ReportUsageServer.java in a separate JVM on a free port with its own storage folder, and
 * points LharReportUsage at it through a system property. The tests check that send uploads a
 * whole file the first time, and only the missing rest when the server already holds a prefix.
 * stored rebuilds the name the upload is stored under, so bytes can be compared. stop ends the
 * server and clears the property.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Resumable upload to the stand-in server in stubs/, run as its README command runs it. */
class ReportUsageTest
{
	@TempDir
	static Path dir;
	static Process server;
	static Path storage;

	@BeforeAll
	static void startStandIn() throws Exception
	{
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		storage = dir.resolve("stored");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The java launcher runs the source file directly, with the port and storage folder as its
		// arguments; inheritIO puts its output with the tests' output.
		server = new ProcessBuilder(java, "stubs/ReportUsageServer.java", "" + port, storage.toString()).inheritIO().start();
		// Polls up to 200 times, 100 ms apart, until a connection succeeds; if none ever does, the
		// loop ends without error and the sends fail later.
		for (int i = 0; i < 200; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				break;
			}
			catch (Exception notYet)
			{
				Thread.sleep(100);
			}
		}
		System.setProperty(LharReportUsage.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
	}

	@AfterAll
	static void stop()
	{
		server.destroy();
		System.clearProperty(LharReportUsage.BASE_URL_PROPERTY);
	}

	Path log(String name, int size) throws Exception
	{
		byte[] content = new byte[size];
		// Seeding with the size makes each file's bytes repeatable.
		new Random(size).nextBytes(content);
		return Files.write(dir.resolve(name), content);
	}

	/** The name the status query asks for: the upload's file name and the raw modified time. */
	Path stored(Path file)
	{
		long modified = file.toFile().lastModified();
		// For example, a user name a.B becomes a_b before the fixed middle part.
		String name = LharSystemProperty.getUsersUsername().replace(".", "_").toLowerCase() + "_mlmToolDebugLog_"
				+ LharTime.getCurrentAsStringFileNameSafe(new Date(modified)).replace(" ", "_") + ".zip" + modified;
		assertFalse(name.contains(":"));
		return storage.resolve(name);
	}

	@Test
	void aFirstSendStoresTheWholeFile() throws Exception
	{
		Path file = log("first.zip", 3000);
		assertTrue(new LharReportUsage().send(file.toString(), "subject"));
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(stored(file)));
	}

	@Test
	void aSendAfterAPartialUploadSendsOnlyTheRest() throws Exception
	{
		Path file = log("second.zip", 5000);
		file.toFile().setLastModified(file.toFile().lastModified() - 60000);
		byte[] content = Files.readAllBytes(file);
		// The storage folder may not exist yet if this test runs first.
		Files.createDirectories(storage);
		// The part already held is marked, so a resend of the whole file would show.
		byte[] held = new byte[1200];
		Files.write(stored(file), held);
		assertTrue(new LharReportUsage().send(file.toString(), "subject"));
		// With 5000 bytes and 1200 held, the server must end with 1200 zero bytes followed by
		// bytes 1200 to 4999 of the file.
		System.arraycopy(held, 0, content, 0, held.length);
		assertArrayEquals(content, Files.readAllBytes(stored(file)));
	}
}
