package za.co.tellalix.tools;

public class LharFormatChecker
{
	/**
	 * Length counts sign and dot: "-1.5" passes only with expectedLength 4.
	 */
	public static boolean isNumeric(String str, int expectedLength)
	{
		String pattern = "[-+]?\\d+(\\.\\d+)?";
		boolean numValue = str.matches(pattern);
		boolean lengthMatches = expectedLength == str.length();
		boolean valid = numValue && lengthMatches;
		return valid;
	}
}
