/*
 * Treats every public field of a subclass instance as a boolean flag and works on the whole set by
 * reflection. The constructor clears all flags, toString lists the set ones, clone copies them
 * into a new instance, and or merges in another instance's set flags. Methods pair fields by their
 * position in getFields, so both objects need the same class.
 */
package za.co.tellalix.tools;

import java.lang.reflect.Field;

public class LharState<T> {

	public LharState() {
		// This runs before subclass field initializers, so any flag a subclass initializes
		// explicitly keeps that value.
		clear();
	}

	public String toString() {
		// Names of true flags are joined with "|" in getFields order; for example, a=true,
		// b=false, c=true gives "a|c". With no flag set, the result is "".
		Field[] fa = getClass().getFields();
		String str = "";
		for (int i = 0; i < fa.length; i++) {
			Field curField = fa[i];
			try {
				if (curField.getBoolean(this)) {
					String prependStr = "|";
					if (str.equals("")) {
						prependStr = "";
					}
					str += prependStr + curField.getName();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public T clone() {
		Object clone = null;
		try {
			// This needs a public no-argument constructor on the runtime class.
			clone = this.getClass().newInstance();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		Field[] fa = this.getClass().getFields();
		Field[] cloneFa = clone.getClass().getFields();
		for (int i = 0; i < fa.length; i++) {
			Field curField = fa[i];
			Field curCloneField = cloneFa[i];
			try {
				boolean value = curField.getBoolean(this);
				curCloneField.setBoolean(clone, value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return (T) clone;
	}

	public void or(T statesToRead) {
		Field[] toWrite = this.getClass().getFields();
		Field[] toReadFa = statesToRead.getClass().getFields();
		for (int i = 0; i < toWrite.length; i++) {
			Field curToWriteField = toWrite[i];
			Field curToReadField = toReadFa[i];
			try {
				boolean value = curToReadField.getBoolean(statesToRead);
				// Only true values are written, so flags already set here stay set, which gives a
				// per-field OR.
				if (value) {
					curToWriteField.setBoolean(this, value);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void clear() {
		Field[] toWrite = this.getClass().getFields();
		for (int i = 0; i < toWrite.length; i++) {
			Field curToWriteField = toWrite[i];
			try {
				curToWriteField.setBoolean(this, false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
