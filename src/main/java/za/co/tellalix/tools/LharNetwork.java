package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LharNetwork {

	/* fping
	 *
	 * Description:
	 *
	 * Pings a station to see if its IP address is responding.
	 *
	 * Parameters:
	 *
	 * ipAddress         The IP address to ping.
	 * timesToPing       The number of times to ping.
	 * timeOutMilliSecs  The timeout in milliseconds.
	 * payLoadSize       The size of the payload.
	 * Returns whether the ping response is good.
	 *
	 * Note: This runs an external program called Fping.
	 */

	public static LharLogger logger;
	public static boolean enablePingBeepOnTimeOut = false;

	static {
		logger = new LharLogger(LharNetwork.class);
	}

	/**
	 * Runs "Fping" by name, so it must be on the path. exec splits the command on spaces, so
	 * ipAddress must not contain any. One ping more than asked is sent, and replies equal to that
	 * count or one fewer pass: with 3, "-n 4" is sent and 3 or 4 replies succeed.
	 */
	public static boolean fping(String ipAddress, int timesToPing, int timeOutMilliSecs, int payLoadSize) {
		boolean isSuccessful = true;
		int timesToPingPlusOne = timesToPing + 1;
		String consoleOutput = "";
		ArrayList<String> consoleLines = new ArrayList<String>();
		String commandLine = String.format("Fping %s -n %d -t %d -s %d", ipAddress, timesToPingPlusOne, timeOutMilliSecs, payLoadSize);
		if (enablePingBeepOnTimeOut)
			commandLine += " -b-";

		try {
			Process p = Runtime.getRuntime().exec(commandLine);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Reads standard output until the process closes it.
			while ((line = reader.readLine()) != null) {
				consoleOutput += line;
				consoleLines.add(line);
			}
			reader.close();
			if (!isValidPingResponse(consoleLines, timesToPingPlusOne, ipAddress)) {
				isSuccessful = false;
			}
		} catch (IOException e) {
			System.out.println(e);
			isSuccessful = false;
		}
		return isSuccessful;

	}

	private static boolean isValidPingResponse(ArrayList<String> elements, final int timesToPingPlusOne, String ipAddress) {
		int packetsReceivedCount = 0;
		for (String line : elements) {
			if (line.contains("from " + ipAddress))
				packetsReceivedCount++;
		}
		if ((packetsReceivedCount != timesToPingPlusOne) && (packetsReceivedCount != (timesToPingPlusOne - 1)))
			return false;
		return true;
	}

	/**
	 * Returns the addresses separated by spaces, with duplicates dropped and order kept: a, b, a
	 * gives "a b".
	 */
	private static String genIpString(ArrayList<PingData> list) {
		ArrayList<String> ipAddList = new ArrayList<String>();
		String retValue = "";
		boolean isFirstLoop = true;
		for (PingData data : list) {
			String separatorChar = (isFirstLoop) ? "" : " ";
			if (isFirstLoop)
				isFirstLoop = false;
			if (!ipAddList.contains(data.ip)) {
				retValue += separatorChar + data.ip;
				ipAddList.add(data.ip);
			}
		}
		return retValue;
	}

	public static void fpingMultiple(ArrayList<PingData> list, int timesToPing, int timeOutMilliSecs, int payLoadSize, int millSecsBetweenPings) {
		int timesToPingPlusOne = timesToPing + 1;
		String consoleOutput = "";
		ArrayList<String> consoleLines = new ArrayList<String>();
		String ipString = genIpString(list);
		String commandLine = String.format("Fping %s -n %d -t %d -s %d -w %d", ipString, timesToPingPlusOne, timeOutMilliSecs, payLoadSize,
				millSecsBetweenPings);
		if (enablePingBeepOnTimeOut)
			commandLine += " -b-";

		try {
			Process p = Runtime.getRuntime().exec(commandLine);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				consoleOutput += line + "\r\n";
				consoleLines.add(line);
			}
			reader.close();
			// Writes each entry's pingWasSuccessful. On an IOException the flags are left
			// unchanged.
			isValidPingResponseMultiple(consoleLines, timesToPingPlusOne, list);
		} catch (IOException e) {
			System.out.println(e);
		}

	}

	/**
	 * Each entry is judged by the same rule as fping, so duplicate addresses get the same result.
	 */
	private static void isValidPingResponseMultiple(ArrayList<String> elements, final int timesToPingPlusOne, ArrayList<PingData> list) {
		for (PingData data : list) {
			boolean isValid = isValidPingResponse(elements, timesToPingPlusOne, data.ip);
			data.pingWasSuccessful = isValid;
		}

	}

}
