package za.co.tellalix.tools.TFTP;

import java.net.InetAddress;
import java.util.EventObject;

/**
 * Event about one transfer. Address, port and isActive are read from the transfer at call time, so
 * they reflect its current state, not the state when the event was made.
 */
public class TftpTransferEvnet extends EventObject {

	/**
	 * Every event the server creates passes false.
	 */
	public final boolean isLast;

	private TFTPTransfer transfer;

	public final boolean isActive(){
		return transfer.isActive();
	}
	/**
	 * Constructs a prototypical Event.
	 *
	 * @param source
	 *            The object on which the Event initially occurred.
	 * @param transfer
	 *            The transfer this event is about.
	 * @param isLast
	 *            Whether this is the last event.
	 * @throws IllegalArgumentException
	 *             if source is null.
	 *
	 */
	public TftpTransferEvnet(Object source, TFTPTransfer transfer, boolean isLast) {
		super(source);
		this.transfer = transfer;
		this.isLast = isLast;
	}

	public final InetAddress getAddress() {
		return this.transfer.getAddress();
	}

	public final int getPort() {
		return this.transfer.getPort();
	}

}
