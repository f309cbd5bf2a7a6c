package za.co.tellalix.tools;

/**
 * Java provides a class that looks after memory management. This class is a
 * helper class for memory management.
 * 
 *
 */
public class LharMemory {

	private static LharLogger logger = new LharLogger(LharMemory.class);

	/**
	 * Writes a warning message to the log containing the amount of memory
	 * currently being used. Be warned that this will add a warning message
	 * every time you call it.
	 * 
	 * @param location
	 *            A message that indicates the particular point in the software
	 *            where this method should be called.
	 * @return How much memory, in MB, is being used?
	 */
	public static long getUsedMemory(String location) {

		long used;
		Runtime runtime = Runtime.getRuntime();
		// Divides by 1,000,000 and truncates, so 52,428,800 bytes reports 52. The entry is written
		// at WARNING level.
		used = (runtime.totalMemory() - runtime.freeMemory()) / 1000000;
		logger.writeWarning("used memory at " + location + ": " + used);
		return used;

	}

}
