/*
 * Tests whether a string is a signed decimal number of an exact length.
 */
package za.co.tellalix.tools;

public class LharFormatChecker
{
	public static boolean isNumeric(String str, int expectedLength)
	{
		String pattern = "[-+]?\\d+(\\.\\d+)?";
		// The length counts sign and dot: "-1.5" matches with expectedLength 4, and "1." or ".5"
		// never match.
		return str.matches(pattern) && expectedLength == str.length();
	}
}
