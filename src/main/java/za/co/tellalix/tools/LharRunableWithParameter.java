/*
 * Callback contract taking any number of untyped values in one call.
 */
package za.co.tellalix.tools;

public interface LharRunableWithParameter {
	public void run(Object... values); 
}
