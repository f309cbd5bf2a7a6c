package za.co.tellalix.tools.TFTP;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPPacket;

import za.co.tellalix.tools.LharLogger;

/**
 * Listens on one UDP port and starts a daemon thread for each incoming request. Transfer events go
 * to listeners on a separate event thread.
 */
public class TFTPServer implements Runnable {

	

	private LharLogger logger = new LharLogger(TFTPServer.class);


	private static final int DEFAULT_TFTP_PORT = 69;

	/**
	 * Guarded by its own monitor. The server thread adds, transfer threads remove, and shutdown
	 * iterates.
	 */
	private HashSet<TFTPTransfer> transfers_ = new HashSet<TFTPTransfer>();

	/***
	 * True when the server has been stopped.
	 *
	 ***/
	private volatile boolean shutdownServer = false;

	/***
	 * The TFTP socket used to send and receive packets.
	 *
	 ***/
	private TFTP serverTftp_;

	/***
	 * What path the server where the server reads files.
	 *
	 ***/

	private File serverReadDirectory_;

	/***
	 * What path the server where the server writes files.
	 *
	 ***/

	private File serverWriteDirectory_;

	/***
	 * What port the server should listen on. Default is 69.
	 *
	 ***/

	private int port_;

	/***
	 * If the server thread fails it will record why here.
	 *
	 ***/

	private Exception serverException = null;

	/***
	 * Can the server read files, write files, or both?
	 *
	 ***/

	private ServerMode mode_;
	private List<TftpTransferEvnetListner> eventListeners;
	private ArrayBlockingQueue<TftpTransferEvnet> eventQueue;
	/**
	 * Discards all output, so log_ and logError_ are never null after construction.
	 */
	private static final PrintStream nullStream = new PrintStream(
			new OutputStream() {

				@Override
				public void write(byte[] b) throws IOException {
				}

				@Override
				public void write(int b) {
				}
			});

	/***
	 * Where messages should be logged to, default discards them
	 *
	 ***/

	private PrintStream log_;

	/***
	 * Where error messages should be logged to, default discards them
	 *
	 ***/

	private PrintStream logError_;

	/***
	 * How many retries should be attempted.
	 *
	 ***/

	private int maxTimeoutRetries_ = 3;

	/***
	 * How long a transfer should wait before aborting, taken from the TFTP
	 * default timeout when the server is launched.
	 *
	 ***/

	private int socketTimeout_; // Initialized in the launch method.

	/***
	 * The thread that the main server is running in, and the thread that
	 * delivers transfer events to the listeners.
	 *
	 ***/
	private Thread serverThread, eventThread;

	public enum ServerMode {

		/***
		 * The server only serves files.
		 *
		 ***/

		GET_ONLY,

		/***
		 * The server only recieves files.
		 *
		 ***/

		PUT_ONLY,

		/***
		 * The server will both send and recieve files.
		 *
		 ***/

		GET_AND_PUT
		;
	}

	public File getServerReadDirectory_() {
		return serverReadDirectory_;
	}

	public void setServerReadDirectory_(File serverReadDirectory_) {
		this.serverReadDirectory_ = serverReadDirectory_;
	}

	public File getServerWriteDirectory_() {
		return serverWriteDirectory_;
	}

	public void setServerWriteDirectory_(File serverWriteDirectory_) {
		this.serverWriteDirectory_ = serverWriteDirectory_;
	}

	public ServerMode getMode_() {
		return mode_;
	}

	public void setMode_(ServerMode mode_) {
		this.mode_ = mode_;
	}

	public PrintStream getLog_() {
		return log_;
	}

	public void setLog_(PrintStream log_) {
		this.log_ = log_;
	}

	/**
	 * add throws IllegalStateException when the queue is full. The server's own code uses offer,
	 * which drops the event instead.
	 */
	public void addToQueue(TftpTransferEvnet event) {
		eventQueue.add(event);
	}

	public PrintStream getLogError_() {
		return logError_;
	}

	public void setLogError_(PrintStream logError_) {
		this.logError_ = logError_;
	}

	public int getMaxTimeoutRetries_() {
		return maxTimeoutRetries_;
	}

	/***
	 * Starts the TFTP Server on port 69 with the given read and write
	 * directories and mode.
	 *
	 * @param readDirectory
	 *            The path to serve files out of.
	 * @param writeDirectory
	 *            The path to write received files to.
	 * @param mode
	 *            Whether the server reads, writes or both.
	 * @throws IOException
	 *             If a java.net.DatagramSocket can't be created.
	 ***/
	public TFTPServer(File readDirectory, File writeDirectory,
			ServerMode mode) throws IOException {

		this(readDirectory, writeDirectory, DEFAULT_TFTP_PORT, mode, null, null,
				null);

	}

	/***
	 * Sets up the server at the given port with the given read and write
	 * directories and mode.
	 *
	 * @param readDirectory
	 *            The path to serve files out of.
	 * @param writeDirectory
	 *            The path to write received files to.
	 * @param port
	 *            The port to listen to.
	 * @throws IOException
	 *             If a java.net.DatagramSocket can't be created.
	 ***/
	public TFTPServer(File readDirectory, File writeDirectory, int port,
			ServerMode mode, PrintStream logStream,
			PrintStream logErrorStream, TftpStatusUpdate statusUpdate)
			throws IOException {

		port_ = port;

		mode_ = mode;

		log_ = (logStream == null) ? nullStream : logStream;

		logError_ = (logErrorStream == null) ? nullStream : logErrorStream;

		this.statusUpdate = statusUpdate;
		// A copy-on-write list lets listeners be added or removed while the event thread is
		// iterating.
		this.eventListeners = new CopyOnWriteArrayList<TftpTransferEvnetListner>();
		// Holds at most 15 undelivered events.
		this.eventQueue = new ArrayBlockingQueue<TftpTransferEvnet>(15);

		// This thread is not a daemon, so it keeps the JVM alive until shutdown interrupts it.
		eventThread = new Thread("TFTPServer.run") {

			@Override
			public void run() {

				// Listeners run one at a time on this thread. A listener that throws a
				// RuntimeException ends delivery for all of them.
				while (eventThread == this && !shutdownServer) {

					try {
						TftpTransferEvnet event = eventQueue.take();
						for (TftpTransferEvnetListner listener : eventListeners) {
							listener.tftpTransferEvnet(event);
						}
					} catch (InterruptedException ex) {
						//just ignore
					}

				}

			};
		};

		// Must run last, because launch starts both threads and they need the queue and listener
		// list already in place.
		launch(readDirectory, writeDirectory);

	}

	public void addTftpTransferEvnetListner(TftpTransferEvnetListner listener) {
		eventListeners.add(listener);
	}

	public void removeTftpTransferEvnetListner(TftpTransferEvnetListner listener) {
		eventListeners.remove(listener);
	}
	/**
	 * Limits the number of retries a {@link TFTPServer} will use
	 *
	 * @param max
	 *            The number of retries before stopping a transfer
	 ***/
	public void setMaxTimeoutRetries(int max) {

		// Zero is accepted.
		if (max < 0)
			throw new RuntimeException("Invalid Value");

		maxTimeoutRetries_ = max;

	}

	/**
	 * The current value of the maxTimeoutRetries_ variable
	 *
	 * @return The number of retries before a server stops a transfer
	 ***/
	public int getMaxTimeoutRetries() {

		return maxTimeoutRetries_;

	}

	/***
	 * Adjust the socket timeout, <i>do not do this unless you know what you are
	 * doing</i>.
	 *
	 * @param timeout
	 *            The timeout in milliseconds before aborting a file transfer
	 *            attempt. Must be 10 milliseconds or higher.
	 ***/
	public void setSocketTimeout(int timeout) {

		if (timeout < 10)
			throw new RuntimeException("Invalid Value");

		socketTimeout_ = timeout;

	}

	/***
	 * @return The current socket timeout in milliseconds before aborting a file
	 *         transfer attempt.
	 ***/
	public int getSocketTimeout() {

		return socketTimeout_;

	}

	/***
	 * Begins the TFTP Server
	 *
	 * @param readDirectory
	 *            The directory to serve files out of.
	 * @param writeDirectory
	 *            The directory to write received files to.
	 * @throws IOException
	 *             If a directory does not exist or there's trouble creating
	 *             the UDP socket.
	 ***/
	private void launch(File readDirectory, File writeDirectory)
			throws IOException {

		logger.writeWarning("Starting TFTP Server on port " + port_
				+ ".  Read directory: " + readDirectory
				+ " Write directory: " + writeDirectory + " Server Mode is "
				+ mode_);

		// convert path
		this.serverReadDirectory_ = readDirectory.getCanonicalFile();

		// confirms path exists
		if (this.serverReadDirectory_.exists() == false
				|| readDirectory.isDirectory() == false)
			throw new IOException("The server read directory "
					+ this.serverReadDirectory_ + " does not exist");

		// convert path
		this.serverWriteDirectory_ = writeDirectory.getCanonicalFile();

		// confirms path exists
		if (this.serverWriteDirectory_.exists() == false
				|| writeDirectory.isDirectory() == false)
			throw new IOException("The server write directory "
					+ this.serverWriteDirectory_ + " does not exist");

		// Start TFTP server
		serverTftp_ = new TFTP();

		// Transfers use the TFTP default timeout
		socketTimeout_ = serverTftp_.getDefaultTimeout();

		// Set the timeout to zero (infinity)
		serverTftp_.setDefaultTimeout(0);

		// Opened after the zero timeout is set, so receive blocks until a packet arrives. Throws
		// IOException if the port cannot be bound.
		serverTftp_.open(port_);

		serverThread = new Thread(this);

		serverThread.setDaemon(true);

		serverThread.start();

		eventThread.start();

	}

	/***
	 * Used internally to remove a completed transfer from the internal collection
	 * 
	 * @param transfer
	 ***/
	public void removeTransfer(TFTPTransfer transfer) {

		synchronized (transfers_) {

			transfers_.remove(transfer);
			
		}
		// offer never blocks the transfer thread; when the queue is full the event is lost.
		this.eventQueue.offer(new TftpTransferEvnet(this, transfer, false));

	}

	/**
	 * Simple finalize method, just makes sure sockets get closed when object
	 * gets cleaned up.
	 ***/
	@Override
	protected void finalize() throws Throwable {

		shutdown();

	}

	/***
	 * Method to determine if the server is still active. It will throw the
	 * internal exception that caused the server to stop if this is the case.
	 *
	 * @return true if server still active.
	 ***/
	public boolean isRunning() throws Exception {

		// A failure is reported only once the server has stopped.
		if (shutdownServer && serverException != null)
			throw serverException;

		return !shutdownServer;

	}

	@Override
	public void run() {

		try {

			while (!shutdownServer) {

				// Blocks with no timeout. Closing the socket in shutdown makes this throw, which
				// ends the loop.
				TFTPPacket tftpPacket = serverTftp_.receive();

				// Every received packet starts a new transfer, whatever its opcode.
				TFTPTransfer transfer = new TFTPTransfer(tftpPacket,
						socketTimeout_, this);

				synchronized (transfers_) {
					transfers_.add(transfer);
				}

				// Handles request packets
				Thread thread = new Thread(transfer);

				thread.setDaemon(true);
				thread.start();

				this.eventQueue.offer(new TftpTransferEvnet(this, transfer, false));
			}

		} catch (Exception e) {

			// An exception after shutdown was requested comes from the socket being closed and is
			// not recorded.
			if (!shutdownServer) {

				serverException = e;

				logError_.println("Unexpected Error in TFTP Server - "
						+ "Server shut down! + " + e);
			}

		} finally {

			// Any exit marks the server as stopped, wakes the event thread so it ends too, and
			// closes the socket.
			shutdownServer = true;
			eventThread.interrupt();

			if (serverTftp_ != null && serverTftp_.isOpen() == true) {

				serverTftp_.close();

			}

		}

	}

	/***
	 * Instructs the TFTP server to stop listening for datagram packets.
	 ***/
	public void shutdown() {

		// Set before closing the socket, so run treats the resulting exception as a normal stop.
		shutdownServer = true;

		synchronized (transfers_) {
			for (TFTPTransfer transfer : transfers_) {
				transfer.shutdown();
			}

		}

		try {

			// Closing the socket releases the server thread from receive.
			serverTftp_.close();

		} catch (RuntimeException e) {
		}

		try {

			// Waits only for the server thread, not for the transfer threads.
			serverThread.join();

		} catch (InterruptedException e) {
		}

		try {
			// Wakes the event thread from take. Events still queued are not delivered.
			eventThread.interrupt();
		} catch (Exception ex) {

		}

	}

	/***
	 * Used to change where the messages are logged to.
	 *
	 * @param out
	 *            Log stream
	 ***/
	public void setLog(PrintStream out) {

		log_ = out;

	}

	/***
	 * Used to change where error messages are logged to.
	 *
	 * @param err
	 *            Error log stream
	 ***/
	public void setLogError(PrintStream err) {

		logError_ = err;

	}

	public TftpStatusUpdate statusUpdate = null;
}
