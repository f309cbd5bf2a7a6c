package za.co.tellalix.tools;

/**
 * Common abstract class for classes that will do a certain task whilst giving
 * user feedback on the progress of the task. A sub-class can choose to:
 * <ul>
 * <li>Write progress messages to a log</li>
 * <li>Display progress to a human user</li>
 * <li>Include an update() method in the task method that will call
 * setProgress(i), whereby i is the progress as a percentage from 0 to
 * 100.</li>
 * </ul>
 *
 */
public abstract class ProgressViewer {

	/**
	 * Takes a percentage from 0 to 100 as the class contract says. Nothing here enforces that
	 * range.
	 */
	public abstract void setProgress(final int value);

}
