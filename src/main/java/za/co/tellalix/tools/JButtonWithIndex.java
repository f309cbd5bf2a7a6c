/*
 * Swing button carrying a public integer index, which starts at -1.
 */
package za.co.tellalix.tools;

import javax.swing.JButton;

public class JButtonWithIndex extends JButton{
	public int index = -1;
}
