/*
 * Evaluates one of a fixed set of named operators over variadic arguments and returns the outcome
 * as text. runCmd first passes the command and arguments to the validator, which returns null when
 * they pass or a message that is logged as a warning. One branch per command then computes the
 * result. Booleans come back as "true" or "false", and null means rejected input or an exception,
 * the latter also flagged through the Holder.
 */
package za.co.tellalix.tools;

public class LharOpperatorRunner {

	public enum OpperatorCmd {
		Equal, NotEqual, Straight, GreaterThan, SmallerThan, Switch, Add, RealSwitch , InBand,EnumLookUp
	}

	private static LharLogger logger = new LharLogger(LharOpperatorRunner.class);
	
	/**
	 * On a validation failure this returns null without setting errorOccured, so callers tell an
	 * exception apart from rejected input only by checking the holder.
	 */
	public static String runCmd(OpperatorCmd opperatorCmd,
			Holder<Boolean> errorOccured, Object... args) {
		try {

			String errorMsg = isValidArgsAgainsOpperatorCmd(opperatorCmd, args);
			if (errorMsg != null) {
				logger.writeWarning(errorMsg);
				return null;
			}

			// Pairs are (args[0], args[1]), (args[2], args[3]) and so on, compared
			// case-insensitively; any mismatch gives "false", and a trailing unpaired argument is
			// never read.
			if (opperatorCmd == OpperatorCmd.Equal) {
				for (int i = 0; i < args.length - 1; i += 2) {
					String leftArg = args[i].toString().toLowerCase();
					String rightArg = args[i + 1].toString().toLowerCase();
					if (!(leftArg.equals(rightArg))) {
						return String.valueOf(false);
					}
				}
				return String.valueOf(true);
			} else if (opperatorCmd == OpperatorCmd.NotEqual) {
				for (int i = 0; i < args.length - 1; i += 2) {
					String leftArg = args[i].toString().toLowerCase();
					String rightArg = args[i + 1].toString().toLowerCase();
					if (leftArg.equals(rightArg)) {
						return String.valueOf(false);
					}
				}
				return String.valueOf(true);
			} else if (opperatorCmd == OpperatorCmd.Straight) {
				// Joins every argument with single spaces, so (a, 1, b) becomes "a 1 b".
				String strArgs = "";
				for (int i = 0; i < args.length; i++) {
					if (i > 0) {
						strArgs += " " + args[i];
					} else {
						strArgs += args[i];
					}
				}
				return strArgs;
			} else if (opperatorCmd == OpperatorCmd.GreaterThan) {
				for (int i = 0; i < args.length - 1; i += 2) {
					String strLeftArg = args[i].toString();
					String strRightArg = args[i + 1].toString();
					// Double.parseDouble accepts a trailing d suffix, so one is added only when
					// missing and values like "3d" still parse.
					if (!strLeftArg.endsWith("d")) {
						strLeftArg += "d";
					}
					if (!strRightArg.endsWith("d")) {
						strRightArg += "d";
					}
					Double leftArg = Double.parseDouble(strLeftArg);
					Double rightArg = Double.parseDouble(strRightArg);
					if (!(leftArg > rightArg)) {
						return String.valueOf(false);
					}
				}
				return String.valueOf(true);
			} else if (opperatorCmd == OpperatorCmd.SmallerThan) {
				for (int i = 0; i < args.length - 1; i += 2) {
					String strLeftArg = args[i].toString();
					String strRightArg = args[i + 1].toString();
					if (!strLeftArg.endsWith("d")) {
						strLeftArg += "d";
					}
					if (!strRightArg.endsWith("d")) {
						strRightArg += "d";
					}					
					Double leftArg = Double.parseDouble(strLeftArg);
					Double rightArg = Double.parseDouble(strRightArg);
					if (!(leftArg < rightArg)) {
						return String.valueOf(false);
					}
				}
				return String.valueOf(true);
			} else if (opperatorCmd == OpperatorCmd.Switch) {
				String result = "";
				int i = 0;
				String strLeftArg = args[i].toString();
				String strRightArg = args[i + 1].toString();
				// After the two compared values the rest splits in half: with six arguments the
				// false results start at 2 + 4/2 = 4, so equal values give args[2]^args[3] and
				// unequal ones args[4]^args[5].
				int falseResultValuesStartIndex = 2 + ((args.length - 2) / 2);
				int startIndexOfResult = (strLeftArg.equals(strRightArg) ? 2 : falseResultValuesStartIndex);
				int endIndexOfResult = (strLeftArg.equals(strRightArg) ? falseResultValuesStartIndex
						: args.length);
				int k = 0;
				for (int j = startIndexOfResult; j < endIndexOfResult; j++) {
					if (k == 0) {
						result += args[j];
					} else {
						result += "^" + args[j];
					}
					k++;
				}
				return result;
			} else if (opperatorCmd == OpperatorCmd.Add) {
				int i = 0;
				String strLeftArg = args[i].toString();
				String strRightArg = args[i + 1].toString();
				// Only the first two arguments are summed.
				Double leftArg = Double.parseDouble(strLeftArg);
				Double rightArg = Double.parseDouble(strRightArg);				
				return String.valueOf((leftArg + rightArg));
			} else if (opperatorCmd == OpperatorCmd.RealSwitch) {
				String switchValue = args[0].toString();
				int indexFirstCase = 1;
				// After the switch value, arguments alternate case and result, with the last one
				// the default: for (v, c1, r1, c2, r2, d) the loop checks i = 1 and 3 and returns
				// the result after the first equal case.
				int indexLastCase = args.length-2;
				for (int i = indexFirstCase; i < indexLastCase; i+=2) {
					String strCurCaseValue = args[i].toString();
					if (strCurCaseValue.equals(switchValue)) {
						return args[i+1].toString();
					}
				}
				
				//default - last entry
				return args[args.length - 1].toString();
			}
			else if (opperatorCmd == OpperatorCmd.EnumLookUp ) {
				
				// The first half holds flags and the second half the values they pick: for (false,
				// true, A, B) the half index is 2 and args[1] is "true", so B is returned; with no
				// "true" flag A is used.
				int indexFirstValue = args.length/2;

				for (int i=0;i<indexFirstValue;i++) {
					String strCurArg = args[i].toString();
					String strTrue = "true";
					if (strCurArg.equals(strTrue) ) {
						return args[indexFirstValue+i].toString();
					}
				}
				
				return args[indexFirstValue].toString();
			}
			else if(opperatorCmd == OpperatorCmd.InBand) {
				
				//args[0] is value to check
				//args[1] is ref value
				//args[2] is below band
				//args[3] is above band
				
				Double valueToCheck = Double.parseDouble(args[0].toString());
				Double refValue = Double.parseDouble(args[1].toString());
				Double bandBelowRef = Double.parseDouble(args[2].toString());
				Double bandAboveRef = Double.parseDouble(args[3].toString());
				
				// Both band edges are inclusive: value 9, ref 10, below 1, above 2 gives the range
				// 9 to 12, so "true".
				if ( (refValue-bandBelowRef) <=valueToCheck && valueToCheck <= (refValue+bandAboveRef)) {
					return String.valueOf(true);
				}
				else {
					return String.valueOf(false);
				}
			}
		} catch (Exception e) {
			// Parse and index failures land here and are reported through the holder instead of
			// being thrown.
			e.printStackTrace();
			errorOccured.set(true);
		}
		return null;
	}

	/**
	 * Returns null when the arguments pass, otherwise a message; a later failing check replaces
	 * earlier text instead of appending to it.
	 */
	private static String isValidArgsAgainsOpperatorCmd(
			OpperatorCmd opperatorCmd, Object... args) {
		String msg = null;
		for (Object object : args) {
			if (object == null) {
				if (msg == null) {
					msg = "";
				}
				msg += "Can't have null argument.";
			}
		}
		if (opperatorCmd == OpperatorCmd.Equal
				|| opperatorCmd == OpperatorCmd.NotEqual
				|| opperatorCmd == OpperatorCmd.GreaterThan) {
			if (args.length % 2 != 0) {
				msg = "\r\nMust have even amount of arguments for 'Compare' command.";
			}
		}
		if (opperatorCmd == OpperatorCmd.GreaterThan) {
			for (Object object : args) {
				String arg = object.toString();
				if(!arg.endsWith("d") ) {
					arg = arg + "d";
				}
				try {
					Double.parseDouble(arg);
				} catch (Exception e) {
					msg = "\r\nOnly 'Compare' of numbers allowed.";
				}
			}
			return msg;
		}		
		return msg;
	}	
}
