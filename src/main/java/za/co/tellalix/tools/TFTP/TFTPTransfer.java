/*
 * Runs one TFTP read or write on a socket of its own: run opens the TFTP object, dispatches on the
 * request's type, and in its finally marks the transfer inactive, closes the socket and calls
 * server.removeTransfer. Reads send numbered DATA blocks through sendUntilAcked, and writes answer
 * each DATA block with an ACK. Both get their replies only through receiveFromClient, which
 * filters by the requester's address and port. shutdown may come from another thread: it sets a
 * volatile flag that every loop checks and closes the socket, so a blocked receive throws and run
 * ends without logging it.
 */
package za.co.tellalix.tools.TFTP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.apache.commons.net.io.FromNetASCIIOutputStream;
import org.apache.commons.net.io.ToNetASCIIInputStream;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;

/**
 * One transfer of the TFTP server (RFC 1350), answered from a socket of its own. A read request
 * sends the file in DATA blocks of 512 bytes, each sent again until its ACK comes; a write request
 * ACKs each DATA block after writing it. Any other packet, a missing file or a request that the
 * server's mode refuses gets an ERROR packet. At its end it removes itself from the server.
 */
public class TFTPTransfer implements Runnable {

	/**
	 * A DATA block shorter than this, an empty one included, marks the end of a transfer in both
	 * directions.
	 */
	private static final int BLOCK_SIZE = TFTPDataPacket.MAX_DATA_LENGTH;

	private final TFTPPacket request;
	private final int socketTimeout;
	private final TFTPServer server;

	/**
	 * Both are volatile because another thread reads active through isActive and sets
	 * shutdownTransfer through shutdown while run is working.
	 */
	private volatile boolean active = true;
	private volatile boolean shutdownTransfer = false;
	private TFTP transferTftp;

	public TFTPTransfer(TFTPPacket request, int socketTimeout, TFTPServer server) {
		this.request = request;
		this.socketTimeout = socketTimeout;
		this.server = server;
	}

	public boolean isActive() {
		return active;
	}

	public InetAddress getAddress() {
		return request.getAddress();
	}

	public int getPort() {
		return request.getPort();
	}

	/**
	 * Ends a running transfer; closing its socket wakes it from a receive.
	 */
	public void shutdown() {
		shutdownTransfer = true;
		// Read into a local once so that the null check and the close act on the same object; if
		// run has not yet created the socket, only the flag is set and the loops see it before
		// they send.
		TFTP tftp = transferTftp;
		if (tftp != null) {
			tftp.close();
		}
	}

	@Override
	public void run() {
		try {
			transferTftp = new TFTP();
			// Buffered operations must begin before any bufferedSend or bufferedReceive below, and
			// the default timeout is set before open so that receives on the new socket time out
			// after socketTimeout and the retry loops get SocketTimeoutException.
			transferTftp.beginBufferedOps();
			transferTftp.setDefaultTimeout(socketTimeout);
			transferTftp.open();
			if (request instanceof TFTPReadRequestPacket) {
				handleRead((TFTPReadRequestPacket) request);
			} else if (request instanceof TFTPWriteRequestPacket) {
				handleWrite((TFTPWriteRequestPacket) request);
			} else {
				sendError(TFTPErrorPacket.ILLEGAL_OPERATION, "Unexpected packet, a request was expected");
			}
		} catch (Exception e) {
			// An exception caused by shutdown closing the socket is expected, so it is not logged.
			if (!shutdownTransfer) {
				server.getLogError_().println("TFTP transfer with " + getAddress() + ":" + getPort() + " failed: " + e);
			}
		} finally {
			active = false;
			// shutdown may already have closed the socket, hence the isOpen check.
			if (transferTftp != null && transferTftp.isOpen()) {
				transferTftp.endBufferedOps();
				transferTftp.close();
			}
			// In the finally, so the server forgets this transfer after success, failure or
			// shutdown alike.
			server.removeTransfer(this);
		}
	}

	private void handleRead(TFTPReadRequestPacket req) throws Exception {
		if (server.getMode_() == TFTPServer.ServerMode.PUT_ONLY) {
			sendError(TFTPErrorPacket.ILLEGAL_OPERATION, "Read not allowed by server");
			return;
		}
		File file = new File(server.getServerReadDirectory_(), req.getFilename());
		if (!file.isFile()) {
			sendError(TFTPErrorPacket.FILE_NOT_FOUND, "File not found: " + req.getFilename());
			return;
		}
		status("Sending " + file + " to " + getAddress() + ":" + getPort());
		// try-with-resources closes the file however the loop ends, including an early return when
		// no ACK comes.
		try (InputStream in = openForRead(file, req)) {
			byte[] buffer = new byte[BLOCK_SIZE];
			int block = 1;
			// Starting at BLOCK_SIZE makes the loop run at least once, so an empty file still
			// sends one DATA block of 0 bytes; a 1024-byte file sends blocks 1 and 2 of 512 bytes
			// and then block 3 with 0 bytes.
			int length = BLOCK_SIZE;
			while (length == BLOCK_SIZE && !shutdownTransfer) {
				length = readBlock(in, buffer);
				TFTPDataPacket data = new TFTPDataPacket(getAddress(), getPort(), block, buffer, 0, length);
				if (!sendUntilAcked(data, block)) {
					return;
				}
				// Block numbers are 16 bits wide: after 65535 the mask gives (65535 + 1) & 0xFFFF
				// = 0.
				block = (block + 1) & 0xFFFF;
			}
		}
		status("Sent " + file + " to " + getAddress() + ":" + getPort());
	}

	private InputStream openForRead(File file, TFTPRequestPacket req) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		return req.getMode() == TFTP.NETASCII_MODE ? new ToNetASCIIInputStream(in) : in;
	}

	/**
	 * Fills the buffer as far as the stream allows; fewer than 512 bytes means the end of the file.
	 */
	private static int readBlock(InputStream in, byte[] buffer) throws IOException {
		int length = 0;
		int read;
		// One read may return fewer bytes than asked before the stream ends, so reading goes on
		// until the buffer is full or read returns 0 or -1.
		while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
			length += read;
		}
		return length;
	}

	/**
	 * Sends the block again on each timeout, up to the server's retry count. False when the
	 * transfer must end.
	 */
	private boolean sendUntilAcked(TFTPDataPacket data, int block) throws Exception {
		// Counts timeouts for this block only; each call starts again at zero.
		int timeouts = 0;
		while (!shutdownTransfer) {
			// Sent at the top of each pass, so after a timeout the same block goes out again.
			transferTftp.bufferedSend(data);
			try {
				while (true) {
					TFTPPacket reply = receiveFromClient();
					if (reply instanceof TFTPAckPacket) {
						if (((TFTPAckPacket) reply).getBlockNumber() == block) {
							return true;
						}
						// An ACK of an earlier block is a late duplicate: keep waiting.
					} else {
						endOnUnexpected(reply);
						return false;
					}
				}
			} catch (SocketTimeoutException e) {
				// With a retry count of 3 the block is sent three times: the timeouts bring the
				// count to 1, 2 and then 3, which gives up.
				if (++timeouts >= server.getMaxTimeoutRetries()) {
					server.getLogError_().println("TFTP: no ACK for block " + block + " from " + getAddress() + ":" + getPort() + ", giving up");
					return false;
				}
			}
		}
		// Reached only after shutdown set the flag.
		return false;
	}

	private void handleWrite(TFTPWriteRequestPacket req) throws Exception {
		if (server.getMode_() == TFTPServer.ServerMode.GET_ONLY) {
			sendError(TFTPErrorPacket.ILLEGAL_OPERATION, "Write not allowed by server");
			return;
		}
		File file = new File(server.getServerWriteDirectory_(), req.getFilename());
		status("Receiving " + file + " from " + getAddress() + ":" + getPort());
		// The file is created or truncated before any DATA arrives; in netascii mode the stream
		// converts network line ends while writing.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		if (req.getMode() == TFTP.NETASCII_MODE) {
			out = new FromNetASCIIOutputStream(out);
		}
		try {
			int lastBlock = 0;
			// ACK 0 answers the write request itself and asks for block 1; it is sent again on
			// each timeout until the first DATA comes.
			TFTPAckPacket ack = new TFTPAckPacket(getAddress(), getPort(), 0);
			boolean done = false;
			int timeouts = 0;
			transferTftp.bufferedSend(ack);
			while (!done && !shutdownTransfer) {
				TFTPPacket reply;
				try {
					reply = receiveFromClient();
				} catch (SocketTimeoutException e) {
					if (++timeouts >= server.getMaxTimeoutRetries()) {
						server.getLogError_().println("TFTP: no DATA after block " + lastBlock + " from " + getAddress() + ":" + getPort() + ", giving up");
						return;
					}
					transferTftp.bufferedSend(ack);
					continue;
				}
				if (!(reply instanceof TFTPDataPacket)) {
					endOnUnexpected(reply);
					return;
				}
				TFTPDataPacket data = (TFTPDataPacket) reply;
				// Only the next expected block, wrapping at 16 bits, is written: after lastBlock 7
				// a block 8 is written and ACKed with 8, while a repeated block 7 just gets ACK 7
				// again.
				if (data.getBlockNumber() == ((lastBlock + 1) & 0xFFFF)) {
					out.write(data.getData(), data.getDataOffset(), data.getDataLength());
					lastBlock = data.getBlockNumber();
					ack = new TFTPAckPacket(getAddress(), getPort(), lastBlock);
					// A block under 512 bytes is the last; its ACK is still sent below before the
					// loop ends, and timeouts restart from zero only when a new block arrives.
					done = data.getDataLength() < BLOCK_SIZE;
					timeouts = 0;
				}
				// A repeated block is ACKed again and not written twice.
				transferTftp.bufferedSend(ack);
			}
		} finally {
			// Closing flushes the buffered stream, and it also runs on the early returns above.
			out.close();
		}
		status("Received " + file + " from " + getAddress() + ":" + getPort());
	}

	/**
	 * The next packet from the requesting client; a packet from anyone else gets UNKNOWN_TID.
	 */
	private TFTPPacket receiveFromClient() throws Exception {
		while (true) {
			TFTPPacket packet = transferTftp.bufferedReceive();
			// The request's address and port identify the client; only packets from exactly that
			// pair count.
			if (packet.getAddress().equals(getAddress()) && packet.getPort() == getPort()) {
				return packet;
			}
			// A packet from anyone else gets UNKNOWN_TID and the wait goes on without ending this
			// transfer.
			transferTftp.bufferedSend(new TFTPErrorPacket(packet.getAddress(), packet.getPort(), TFTPErrorPacket.UNKNOWN_TID, "Unexpected host or port"));
		}
	}

	private void endOnUnexpected(TFTPPacket reply) throws IOException {
		// An ERROR from the client is only logged and nothing is sent back; any other packet gets
		// ILLEGAL_OPERATION.
		if (reply instanceof TFTPErrorPacket) {
			server.getLogError_().println("TFTP: client " + getAddress() + ":" + getPort() + " sent an error: " + ((TFTPErrorPacket) reply).getMessage());
		} else {
			sendError(TFTPErrorPacket.ILLEGAL_OPERATION, "Unexpected packet");
		}
	}

	private void sendError(int error, String message) throws IOException {
		server.getLogError_().println("TFTP: " + message + " (" + getAddress() + ":" + getPort() + ")");
		transferTftp.bufferedSend(new TFTPErrorPacket(getAddress(), getPort(), error, message));
	}

	private void status(String text) {
		server.getLog_().println(text);
		// statusUpdate is optional; when null, the text goes only to the log.
		if (server.statusUpdate != null) {
			server.statusUpdate.Update(text);
		}
	}
}
