/*
 * Declares a State enum whose toString returns the constant's name, and a main that prints a new
 * NumberHolder's toString.
 */
package za.co.tellalix.tools;

public class A {

	public enum State {
		DEFAULT,
		UNCONNECTED,
		CONNECTED,
		INACTIVE,
		INIT,
		UNSYNCED,
		SYNC_STARTED,
		SYNCED,
		EDITING,
		SAVE_STARTED,
		FAST_SYNC;

		@Override
		public String toString() {
			return name();
		}
	}

	public A() {
		System.out.println("kddk");
	}
	public static void main(String[] args) {
		NumberHolder b = new NumberHolder();
		System.out.println(b.toString());
	}
}
