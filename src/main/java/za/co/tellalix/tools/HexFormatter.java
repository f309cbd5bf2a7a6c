/*
 * Renders arrays as comma-terminated uppercase hex, two digits per byte and eight per int: bytes
 * {0x0A, -1} give "0A,FF,", and an empty array gives "".
 */
package za.co.tellalix.tools;

public class HexFormatter {

	public static String getHexByteStr(byte[] data) {

		StringBuilder sb = new StringBuilder();

		for (int n = 0; n < data.length; n++) {
			sb.append(String.format("%1$02X,", data[n]));
		}

		return sb.toString();

	}

	public static String getHexIntStr(int[] data) {

		StringBuilder sb = new StringBuilder();

		for (int n = 0; n < data.length; n++) {

			sb.append(String.format("%1$08X,", data[n]));

		}

		return sb.toString();

	}

}
