/*
 * Listener callback, marked with EventListener, whose single method receives a TftpTransferEvnet
 * object per notification.
 */
package za.co.tellalix.tools.TFTP;

import java.util.EventListener;

public interface TftpTransferEvnetListner extends EventListener {

	void  tftpTransferEvnet(TftpTransferEvnet e);

}
