/*
 * Package-private subclass holding a two-element int array; constructing one prints an empty line
 * to standard output.
 */
package za.co.tellalix.tools;

class NumberHolder extends A
{
	int [] numbers = new int [] { 4, 5 };

	public NumberHolder()
	{
		System.out.println();
	}
}
