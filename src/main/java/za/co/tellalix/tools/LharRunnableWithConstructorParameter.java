/*
 * Runnable base whose constructor accepts and ignores any arguments and whose run does nothing, so
 * subclasses keep their own fields and override run. main shows a local subclass that
 * LharRun.setTimeout runs after three seconds, which displays its flag in a dialog.
 */
package za.co.tellalix.tools;

import javax.swing.JOptionPane;

public class LharRunnableWithConstructorParameter  implements Runnable
{

	public LharRunnableWithConstructorParameter(Object ...objects)
	{
		
	}
	@Override
	public void run() 
	{
		
	}
	
	//--------------------------------- Test -----------------------------------------------------
	public static void main(String[] args)
	{
		System.out.println("Start");
		class RedrawRunable extends LharRunnableWithConstructorParameter
		{
			public boolean firstTimeEmpty = false;
			public RedrawRunable(boolean firstTimeEmptyYN)
			{
				firstTimeEmpty = firstTimeEmptyYN;
			}
			public void run()
			{
				JOptionPane.showMessageDialog(null, "kk="+firstTimeEmpty);
			}
		}
		LharRun.setTimeout(null, "Title", "Message", new RedrawRunable(false), 3);
	}
}
