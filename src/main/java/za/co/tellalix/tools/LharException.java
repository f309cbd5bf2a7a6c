package za.co.tellalix.tools;

public class LharException {
	/**
	 * Stack frames only, without the message or type. Each frame is followed by ", ", and null
	 * gives "".
	 */
	public static String getSingleLineStackTrace(Throwable e){
		return getStackTrace(e, ", ");
	}

	/**
	 * Stack frames only, each on its own line ending in "\r\n", so that LharLogger.write makes a
	 * log record of each. Null gives "".
	 */
	public static String getMultiLineStackTrace(Throwable e){
		return getStackTrace(e, "\r\n");
	}

	private static String getStackTrace(Throwable e, String separator){
		StringBuilder sb = new StringBuilder();
		if(e != null)
		for (StackTraceElement element : e.getStackTrace()) {
		  sb.append(element.toString());
		  sb.append(separator);
		}
		return sb.toString();
	}

	public static void main(String[] args) {
	}
}
