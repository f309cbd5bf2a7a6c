/*
 * Contract for a String supplied through gextTitle plus a no-argument, no-result reset.
 */
package za.co.tellalix.tools;

public interface AwCurrentCardName {
	public String gextTitle();

	public void reset();
}
