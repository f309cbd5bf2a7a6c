/*
 * Starts a TFTPServer on a free UDP port with separate temporary read and write folders and a
 * callback that collects status messages, and talks to it through a commons-net TFTPClient opened
 * in start. The tests cover a binary get and put with transfer events, a size that is a multiple
 * of 512, refusals by mode and missing files, netascii line ends on the wire, and shutdown. stop
 * closes the client and shuts down whichever server start created last.
 */
package za.co.tellalix.tools.TFTP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.tellalix.tools.TFTP.TFTPServer.ServerMode;

/** A TFTPServer on a free loopback port, driven by commons-net's TFTPClient. */
class TFTPServerTest
{
	@TempDir
	Path read;
	@TempDir
	Path write;
	TFTPServer server;
	int port;
	CopyOnWriteArrayList<String> statuses = new CopyOnWriteArrayList<>();
	TFTPClient client = new TFTPClient();

	TFTPServer start(ServerMode mode) throws Exception
	{
		// Opening port 0 finds a free UDP port, which is released before the server binds it.
		try (DatagramSocket s = new DatagramSocket(0))
		{
			port = s.getLocalPort();
		}
		server = new TFTPServer(read.toFile(), write.toFile(), port, mode, null, null, statuses::add);
		// The client must be open before any send or receive; stop closes it again.
		client.open();
		return server;
	}

	@AfterEach
	void stop()
	{
		client.close();
		if (server != null)
			server.shutdown();
	}

	byte[] get(String name, int mode) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.receiveFile(name, mode, out, "127.0.0.1", port);
		return out.toByteArray();
	}

	@Test
	void sendsAndReceivesFilesAndReportsTheTransfer() throws Exception
	{
		// 1300 bytes go as blocks of 512, 512 and 276; the short last block ends the transfer.
		byte[] content = new byte[1300];
		new Random(1).nextBytes(content);
		Files.write(read.resolve("data.bin"), content);
		CopyOnWriteArrayList<TftpTransferEvnet> events = new CopyOnWriteArrayList<>();
		start(ServerMode.GET_AND_PUT).addTftpTransferEvnetListner(events::add);

		assertArrayEquals(content, get("data.bin", TFTP.BINARY_MODE));
		client.sendFile("up.bin", TFTP.BINARY_MODE, new ByteArrayInputStream(content), "127.0.0.1", port);
		// Polls up to 50 times, 50 ms apart, until at least four events have arrived.
		for (int i = 0; i < 50 && events.size() < 4; i++)
			Thread.sleep(50);
		assertArrayEquals(content, Files.readAllBytes(write.resolve("up.bin")));
		TftpTransferEvnet event = events.get(0);
		assertEquals(InetAddress.getByName("127.0.0.1"), event.getAddress());
		// The first event names the loopback address and the client's local port as the peer.
		assertEquals(client.getLocalPort(), event.getPort());
		assertTrue(statuses.stream().anyMatch(s -> s.contains("data.bin")), statuses.toString());
	}

	@Test
	void aMultipleOf512EndsWithAnEmptyBlock() throws Exception
	{
		// 1024 bytes fill two blocks exactly, so a third, empty block must follow to mark the end.
		byte[] content = new byte[1024];
		new Random(2).nextBytes(content);
		Files.write(read.resolve("k.bin"), content);
		start(ServerMode.GET_ONLY);
		assertArrayEquals(content, get("k.bin", TFTP.BINARY_MODE));
	}

	@Test
	void missingFilesAndRefusedModesGiveErrors() throws Exception
	{
		Files.write(read.resolve("there.txt"), new byte[] { 1, 2 });
		start(ServerMode.GET_ONLY);
		IOException missing = assertThrows(IOException.class, () -> get("nothere.txt", TFTP.BINARY_MODE));
		assertTrue(missing.getMessage().contains("not found"), missing.getMessage());
		assertThrows(IOException.class, () -> client.sendFile("x.bin", TFTP.BINARY_MODE, new ByteArrayInputStream(new byte[3]), "127.0.0.1", port));
		assertFalse(Files.exists(write.resolve("x.bin")));
		// start replaces the server field, so the GET_ONLY server is shut down here; stop only
		// reaches the one started next.
		server.shutdown();

		start(ServerMode.PUT_ONLY);
		assertThrows(IOException.class, () -> get("there.txt", TFTP.BINARY_MODE));
	}

	@Test
	void netasciiSendsCrLfLineEnds() throws Exception
	{
		Files.write(read.resolve("t.txt"), "one\ntwo\n".getBytes(StandardCharsets.US_ASCII));
		start(ServerMode.GET_ONLY);
		TFTP raw = new TFTP();
		// The 5000 ms timeout makes receive throw instead of waiting forever if no packet comes.
		raw.setDefaultTimeout(5000);
		raw.open();
		try
		{
			raw.send(new TFTPReadRequestPacket(InetAddress.getByName("127.0.0.1"), port, "t.txt", TFTP.NETASCII_MODE));
			TFTPDataPacket data = (TFTPDataPacket) raw.receive();
			assertEquals(1, data.getBlockNumber());
			// The 8-byte file becomes 10 bytes on the wire, with each line feed sent as CR LF, all
			// in block 1.
			assertEquals("one\r\ntwo\r\n", new String(data.getData(), data.getDataOffset(), data.getDataLength(), StandardCharsets.US_ASCII));
		}
		finally
		{
			raw.close();
		}
		// In ASCII mode the client turns the CR LF pairs back into plain line feeds.
		assertEquals("one\ntwo\n", new String(get("t.txt", TFTP.ASCII_MODE), StandardCharsets.US_ASCII));
	}

	@Test
	void shutdownStopsTheServer() throws Exception
	{
		start(ServerMode.GET_AND_PUT);
		assertTrue(server.isRunning());
		server.shutdown();
		assertFalse(server.isRunning());
	}
}
