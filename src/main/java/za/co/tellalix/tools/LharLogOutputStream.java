/*
 * Gathers written characters into lines and reports each line that ends in "\r\n" as a severe log
 * entry, plus a fatal-error popup when LharLogger.isShowPopupOnSevere is set; clearing the static
 * enabled flag stops both but still consumes lines.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class LharLogOutputStream extends OutputStream {

	private static LharLogger logger = new LharLogger(LharLogOutputStream.class);
	private char lineSeparatorEnd = 'n';
	private String lineSeparator = "\n";
	public static boolean enabled = true;
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void write(int bite) throws IOException 
	{
		// Each byte becomes one char, so multi-byte characters are split.
		char ch = (char)bite;
		buffer.append(ch);
		
	    if (ch == '\n') 
	    {
	        String s = buffer.toString();
	        
	        // A line ending in a bare "\n" stays buffered and joins the next, so "a\nb\r\n" is
	        // reported as "a\nb".
	        if(s.endsWith("\r" + "\n") == false)
	        {
	        	return;
	        }
	        s = s.substring(0, s.length() - 2); // remove slash r slash n
	        
			try 
			{
				if (enabled) 
				{
					if (LharLogger.isShowPopupOnSevere) 
					{
						LharLogger.showFatalErrorOccurredMessage(s);
					}
					if (logger != null) 
					{					
						logger.writeSevere("from LharLogOutputStream: '" + s
								+ "'");
					}
				}
				buffer.setLength(0);
			} 
			catch (Exception e) 
			{
				// The line is done with, so it is not logged again with the next one.
				buffer.setLength(0);
				// If logging itself fails, the line is shown in a plain message box instead.
				JOptionPane.showMessageDialog(null, s);		
			}
	    }
	}	
}
