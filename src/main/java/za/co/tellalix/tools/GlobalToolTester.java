/*
 * Manual check of logging and flag states. The logger writes into an mlmLog folder in the user's
 * home, and a thousand numbered info lines are logged. A McComsManAsciiState1 is then set,
 * printed, combined through or with an UNCONNECTED state, cleared and printed again.
 */
package za.co.tellalix.tools;

import java.util.logging.Level;

public class GlobalToolTester {
	private static LharLogger logger = new LharLogger(GlobalToolTester.class);

	public static void main(String[] args) {
		String logFolder = LharSystemProperty.getUsersHomeFolder() + LharSystemProperty.getSep() + "mlmLog";
		// At least one argument is required; the last setup flag is true only when that argument
		// is non-empty.
		LharLogger.setup(Level.INFO, logFolder, args[0], args[0] != null && !args[0].equals(""));
		int lineNumber = 0;
		
		while(lineNumber<1000){
			  lineNumber++;
			  logger.writeInfo(lineNumber + "dkdk ");
		}
		logger.writeInfo("dkdk");
		
		
		McComsManAsciiState1 state = new McComsManAsciiState1();
		state.CONNECTED = true;
		state.INACTIVE = true;
		System.out.println(state);
		McComsManAsciiState1 otherState= new McComsManAsciiState1();
		otherState.UNCONNECTED = true;
		state.or(otherState);
		state.clear();
		System.out.println(state.toString());

	}
}
