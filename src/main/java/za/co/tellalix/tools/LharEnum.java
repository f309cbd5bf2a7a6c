/*
 * Holds an int of bit flags, STARTED 1 and RUNNING 2, and toString names the set bits: 3 prints
 * "Started Running", while 2 prints " Running" with a leading space.
 */
package za.co.tellalix.tools;

public class LharEnum {

	public class McState {
		public boolean Started;
		public boolean Running;
	}

	public final static int STARTED = 1;
	public final static int RUNNING = 2;

	private int value = 0;

	public LharEnum(int val) {

		value = val;
	}

	public void setValue(int val) {
		value = val;
	}

	public String toString() {

		String s = "";

		if ((value & STARTED) == STARTED)
			s += "Started";
		if ((value & RUNNING) == RUNNING) {
			s += " Running";
		}
		return s;
	}

	public static void main(String[] args) {

		LharEnum m = new LharEnum(RUNNING + STARTED);
	}

	McState mcState = new McState();

	/**
	 * Subclasses override getValue to supply their toString text, which is empty by default.
	 */
	abstract class SuperEnum {

		String getValue() {
			return "";
		}

		public String toString() {

			return getValue();
		}

	}

}
