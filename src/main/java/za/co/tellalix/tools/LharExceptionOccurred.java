package za.co.tellalix.tools;

/**
 * LharConsoleHandler calls this when logged text contains java.lang.OutOfMemoryError.
 */
public interface LharExceptionOccurred {
	/**
	 * Called as soon as an exception occurred
	 * @param msg Message that was logged
	 */
	void exceptionOccurred(String msg);
}
