/*
 * Rounds doubles to tenths, to hundredths, or to the nearest half or whole unit, using Math.round,
 * which rounds halves up.
 */
package za.co.tellalix.tools;

public class LharUnit {
	public static double round0Point1(double val){
		// For example, 2.46 becomes 24.6, rounds to 25 and gives 2.5; -2.25 becomes -22.5, rounds
		// up to -22 and gives -2.2.
		return Math.round(val*10.0)/10.0;
	}
	
	public static double round0Point01(double val){
		return Math.round(val*100.0)/100.0;
	}
	
	public static double roundFahrenheit0_5(double val){
		/*
		Real Temp:  -30                         -29.9                             -30.1
		Mfahrenheit: -22                         -22.3 = -22                       -21.1 = -21
		Fdecinal: -21.8 ~ -22    -21.7 ~ -21.8 = -22        | -21.6 ~ -21.7= -21.5 
		*/
		double tenths = Math.round(val*10);
		double floorTenths = (Math.floor(val) * 10L); 
		double step = 0; 
		// The gap between the rounded tenths and the whole number below runs from 0 to 10. A gap
		// of 0–2 keeps the whole number, 3–7 adds a half and 8–10 moves to the next whole number.
		// So 21.66 gives 217 against 210, a gap of 7, and returns 21.5; -21.7 gives -217 against
		// -220, a gap of 3, and returns -21.5.
		switch ((int)Math.abs(tenths-floorTenths)) {
		case 0:
			step = 0.0;
			break;
		case 1:
			step = 0.0;
			break;
		case 2:
			step = 0.0;
			break;
		case 3:
			step = 5;
			break;
		case 4:
			step = 5;
			break;
		case 5:
			step = 5;
			break;
		case 6:
			step = 5;
			break;
		case 7:
			step = 5;
			break;
		case 8:
			step = 10;
			break;
		case 9:
			step = 10;
			break;
		case 10:
			step = 10;
			break;
		default:
			return (val * 10) / 10.0; //should never be reached
		}
		tenths =  floorTenths+step;
		return tenths/10.0;
	}
}
