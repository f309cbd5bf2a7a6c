package za.co.tellalix.tools;

public class LharMask {

	/**
	 * Counts only the placeholder characters, so literal characters add nothing: "##-##" gives 4.
	 */
	private static int getMaskRealLength(String mask){
		char[] chars = mask.toCharArray();
		int theLength = 0;
		for (char item : chars){
			boolean needToAddToTheLength = false;
			if (item == '#')
				needToAddToTheLength = true;
			else if (item == '\'')
				needToAddToTheLength = true;
			else if (item == 'U')
				needToAddToTheLength = true;
			else if (item =='L')
				needToAddToTheLength = true;
			else if (item == 'A')
				needToAddToTheLength = true;
			else if (item == '?')
				needToAddToTheLength = true;
			else if (item == '*')
				needToAddToTheLength = true;
			else if (item == 'H')
				needToAddToTheLength = true;
			if (needToAddToTheLength)
				theLength++;
		}
		return theLength;
	}

	/**
	 * Counts the characters after the first '.': "12.5" gives 1. If there is no '.', indexOf
	 * returns -1 and the result is the whole length, so "125" gives 3.
	 */
	private static int getFractionSize(String x) {
		int decimalPosition = x.indexOf(".");
		int length = x.length();
		int theLength = length - decimalPosition - 1;
		return theLength;
	}

	/* padNumberString
	 *
	 * Description:
	 *
	 * Pads a number string with trailing zeros up to the given fraction digits, then
	 * with leading zeros up to the length of the mask (counting #, ', U, L, A, ?, * and H,
	 * plus one for the decimal point when fraction digits are used).
	 *
	 * Parameters:
	 *
	 * label             The number string to pad.
	 * mask              The mask that sets the length.
	 * fractionalDigits  Fraction digits to display.
	 *
	 */
	public static String padNumberString(String label, String mask,int fractionalDigits){
		int theRealMaskLength = getMaskRealLength(mask);
		// Adds one for the decimal point. Label "12.5" with mask "#####" and 2 digits becomes
		// "12.50", then is padded to length 6 as "012.50".
		if (fractionalDigits > 0){
			theRealMaskLength++;
			// A whole number gets its decimal point first: "12" becomes "12." and then "12.00".
			if (label.indexOf('.') < 0)
				label += ".";
			int actualFractionSize = getFractionSize(label);
			int neededZeros = fractionalDigits -  actualFractionSize;
			for (int count = 0; count < neededZeros; count++)
				label += "0";
		}
			// leading zeros
		int neededZeros = theRealMaskLength - label.length();
		for (int count = 0; count < neededZeros; count++)
			label = "0" + label;
		return label;
	}

	/* trimLeadingZeros
	 *
	 * Description:
	 *
	 * Trims all leading zeros and spaces from a label.  A label made only of zeros and
	 * spaces is returned unchanged.
	 */

	public static String trimLeadingZeros(String label){
		// "007" gives "7", and "0.5" gives ".5".
		int counter = 0;
		while (counter < label.length()){
			char ch = label.charAt(counter);
			if (ch == '0' || Character.isSpaceChar(ch))
				counter++;
			else
				break;
		}
		if (counter > 0 && counter < label.length())
			label = label.substring(counter);
		return label;
	}

}
