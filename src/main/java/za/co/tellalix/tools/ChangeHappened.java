/*
 * Single-method callback contract: implementers receive one untyped Object argument through action
 * and return nothing.
 */
package za.co.tellalix.tools;

public interface ChangeHappened
{
	public void action(Object indicator);
}
