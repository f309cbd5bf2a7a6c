package za.co.tellalix.tools;

public class LharException {
	/**
	 * Stack frames only, without the message or type. Each frame is followed by ", ", and null
	 * gives "".
	 */
	public static String getSingleLineStackTrace(Throwable e){
		StringBuilder sb = new StringBuilder();
		if(e != null)
		for (StackTraceElement element : e.getStackTrace()) {
		  sb.append(element.toString());
		  sb.append(", ");
		}
		return sb.toString();
	}

	public static void main(String[] args) {
	}
}
