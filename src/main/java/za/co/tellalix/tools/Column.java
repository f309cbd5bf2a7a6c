/*
 * A named column of values: a header string plus an ordered list of data, printed as the header
 * followed by the values joined with commas.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;

public class Column<T> {

	public String header = "Unknown";
	public ArrayList<T> data = new ArrayList<T>();

	public Column() {
	}

	public Column(String header) {
		this.header = header;
	}

	public Column(String header, ArrayList<T> data) {
		this.header = header;
		this.data = data;
	}

	public Column(String header, T... data) {
		this.header = header;
		for (T t : data) {
			this.data.add(t);
		}
	}

	public String toString() {
		String str = "";
		str = header + " - ";
		for (T t : data) {
			str += t.toString() + ", ";
		}
		// Removes the trailing ", " after the last value; with no data it removes part of the " -
		// " separator instead, so header "A" gives "A ".
		str = str.substring(0, str.length() - 2);
		return str;
	}
}
