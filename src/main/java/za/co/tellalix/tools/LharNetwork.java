package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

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
		ArrayList<String> consoleLines = new ArrayList<String>();
		String commandLine = String.format("Fping %s -n %d -t %d -s %d", ipAddress, timesToPingPlusOne, timeOutMilliSecs, payLoadSize);
		if (enablePingBeepOnTimeOut)
			commandLine += " -b-";

		try {
			Process p = Runtime.getRuntime().exec(commandLine);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				// Reads standard output until the process closes it.
				while ((line = reader.readLine()) != null) {
					consoleLines.add(line);
				}
			}
			p.waitFor();
			p.getErrorStream().close();
			if (!isValidPingResponse(consoleLines, timesToPingPlusOne, ipAddress)) {
				isSuccessful = false;
			}
		} catch (IOException | InterruptedException e) {
			System.out.println(e);
			isSuccessful = false;
		}
		return isSuccessful;

	}

	private static boolean isValidPingResponse(ArrayList<String> elements, final int timesToPingPlusOne, String ipAddress) {
		int packetsReceivedCount = 0;
		// The address must end where the reply's address ends, so "10.0.0.1" does not count the
		// replies of "10.0.0.12".
		Pattern from = Pattern.compile("from " + Pattern.quote(ipAddress) + "(?![\\w.-])");
		for (String line : elements) {
			if (from.matcher(line).find())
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
		ArrayList<String> consoleLines = new ArrayList<String>();
		String ipString = genIpString(list);
		String commandLine = String.format("Fping %s -n %d -t %d -s %d -w %d", ipString, timesToPingPlusOne, timeOutMilliSecs, payLoadSize,
				millSecsBetweenPings);
		if (enablePingBeepOnTimeOut)
			commandLine += " -b-";

		try {
			Process p = Runtime.getRuntime().exec(commandLine);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					consoleLines.add(line);
				}
			}
			p.waitFor();
			p.getErrorStream().close();
			// Writes each entry's pingWasSuccessful. On an IOException or an interrupt the flags are
			// left unchanged.
			isValidPingResponseMultiple(consoleLines, timesToPingPlusOne, list);
		} catch (IOException | InterruptedException e) {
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
