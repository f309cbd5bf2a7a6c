/*
 * Callback contract: implementers receive a new state through update, typed only as Object.
 */
package za.co.tellalix.tools;

public interface MyChangeListener
{
	public void update(Object newState);
}
