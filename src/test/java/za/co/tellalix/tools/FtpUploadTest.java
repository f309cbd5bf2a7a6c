/*
 * Tests LharFtpUploader's uploads from bytes, streams, disk, resources and whole folders, and its
 * retries when nothing listens. A FakeFtpServer on loopback serves an anonymous account that needs
 * no password, with an in-memory Unix file system rooted at "/"; it is started on a port chosen by
 * the system before each test and stopped after. held reads an uploaded entry back as ISO-8859-1,
 * so each byte maps to one char and binary content compares exactly.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** Uploads through Java's ftp: URLs to a FakeFtpServer on loopback. */
class FtpUploadTest
{
	FakeFtpServer ftp = new FakeFtpServer();
	UnixFakeFileSystem files = new UnixFakeFileSystem();
	String server;

	@BeforeEach
	void start()
	{
		UserAccount anonymous = new UserAccount("anonymous", "", "/");
		anonymous.setPasswordRequiredForLogin(false);
		ftp.addUserAccount(anonymous);
		files.add(new DirectoryEntry("/"));
		ftp.setFileSystem(files);
		// Port 0 lets the system choose; the real port is read after start to build the host:port
		// string the uploader takes.
		ftp.setServerControlPort(0);
		ftp.start();
		server = "127.0.0.1:" + ftp.getServerControlPort();
	}

	@AfterEach
	void stop()
	{
		ftp.stop();
	}

	String held(String path) throws IOException
	{
		FileEntry entry = (FileEntry) files.getEntry(path);
		assertNotNull(entry, path + " was not uploaded");
		try (InputStream in = entry.createInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void uploadsFromEverySource(@TempDir Path dir) throws Exception
	{
		// The argument orders differ: the byte-array upload takes the server before the name, the
		// stream upload the name before the server.
		assertTrue(LharFtpUploader.uploadFileFromByteArray("bytes".getBytes(), server, "a.txt"));
		assertTrue(LharFtpUploader.uploadFileFromInputStream(new ByteArrayInputStream("stream".getBytes()), "b.txt", server));
		Path disk = Files.writeString(dir.resolve("c.txt"), "disk");
		assertTrue(LharFtpUploader.uploadFileFromDisk(disk.toString(), server));
		// Points ResourceManager at the classpath folder that holds help.png.
		ResourceManager.miscAbsPath = "/za/co/tellalix/tools/";
		assertTrue(LharFtpUploader.uploadFileFromResources("help.png", server));
		Path folder = Files.createDirectories(dir.resolve("folder"));
		Files.writeString(folder.resolve("d.txt"), "dee");
		Files.writeString(folder.resolve("e.txt"), "ee");
		Files.createDirectories(folder.resolve("sub"));
		// The folder holds two files and a subfolder; d.txt and e.txt are checked below, and a
		// folder that does not exist makes the call return false.
		assertTrue(LharFtpUploader.uploadFoldersContents(folder.toString(), server));
		assertFalse(LharFtpUploader.uploadFoldersContents(dir.resolve("no folder").toString(), server));

		assertEquals("bytes", held("/a.txt"));
		assertEquals("stream", held("/b.txt"));
		assertEquals("disk", held("/c.txt"));
		assertEquals(new String(ResourceManager.getBytes("help.png"), StandardCharsets.ISO_8859_1), held("/help.png"));
		assertEquals("dee", held("/d.txt"));
		assertEquals("ee", held("/e.txt"));
	}

	@Test
	void withNothingListeningFourTriesAreMadeAndFalseComesBack() throws Exception
	{
		int port;
		// Opening and closing a socket on port 0 yields a port with nothing listening, so each
		// connection attempt fails.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		// The uploader logs through java.util.logging under its class name, where counter collects
		// the messages that report a failed try.
		LharLogger.setup(Level.INFO, System.getProperty("java.io.tmpdir"), null, false);
		CopyOnWriteArrayList<String> tries = new CopyOnWriteArrayList<>();
		Handler counter = new Handler()
		{
			public void publish(LogRecord record)
			{
				if (record.getMessage().contains(" of 4 Failed!"))
					tries.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger(LharFtpUploader.class.getName());
		logger.addHandler(counter);
		try
		{
			assertFalse(LharFtpUploader.uploadFileFromByteArray(new byte[] { 1 }, "127.0.0.1:" + port, "x.bin"));
		}
		finally
		{
			logger.removeHandler(counter);
		}
		// Exactly four failed tries, the last one reading "Try 4 of 4 Failed!".
		assertEquals(4, tries.size(), tries.toString());
		assertTrue(tries.get(3).contains("Try 4 of 4 Failed!"));
	}
}
