/*
 * Single-method contract through which implementers supply a String whenever asked.
 */
package za.co.tellalix.tools;

public interface FilterString
{
	public String getFilterString();
}
