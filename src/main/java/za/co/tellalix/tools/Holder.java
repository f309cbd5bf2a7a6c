/*
 * Wraps one mutable reference of type E, read by get and replaced by set.
 */
package za.co.tellalix.tools;

public class Holder<E> {

	E ref;

	public Holder(E value) {
		ref = value;
	}

	public E get() {
		return ref;
	}

	public void set(E value) {
		ref = value;
	}

	@Override
	public String toString() {
		// Gives "null" while holding null.
		return String.valueOf(ref);
	}

}
