/*
 * Single-method callback interface that passes status information to an implementer as a plain
 * string.
 */
package za.co.tellalix.tools.TFTP;

public interface TftpStatusUpdate {

	public void Update(String status);

}
