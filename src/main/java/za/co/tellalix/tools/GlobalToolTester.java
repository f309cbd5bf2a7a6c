package za.co.tellalix.tools;

import java.util.logging.Level;

public class GlobalToolTester {
	private static LharLogger logger = new LharLogger(GlobalToolTester.class);

	public static void main(String[] args) {
		String logFolder = LharSystemProperty.getUsersHomeFolder() + LharSystemProperty.getSep() + "mlmLog";
		// The first argument is read without a length check, so one must be given; the last flag
		// is true only when it is non-empty.
		LharLogger.setup(Level.INFO, logFolder, args[0], args[0] != null && !args[0].equals(""));
		int n1 = 0;
		
		// Writes 1000 numbered lines.
		while(n1<1000){
			  n1++;
			  logger.writeInfo(n1 + "dkdk ");
		}
		logger.writeInfo("dkdk");
		
		
		McComsManAsciiState1 im = new McComsManAsciiState1();
		im.CONNECTED = true;
		im.INACTIVE = true;
		System.out.println(im);
		McComsManAsciiState1 im1= new McComsManAsciiState1();
		im1.UNCONNECTED = true;
		im.or(im1);
		im.clear();
		System.out.println(im.toString());

	}
}
