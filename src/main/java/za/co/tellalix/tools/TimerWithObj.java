/*
 * Swing timer with two public object slots for its action listener to read.
 */
package za.co.tellalix.tools;

import java.awt.event.ActionListener;

import javax.swing.Timer;

public class TimerWithObj extends Timer
{
	public Object	object			= null;
	public Object	object1			= null;

	public TimerWithObj(int interval, ActionListener action)
	{
		super(interval, action);
	}
}
