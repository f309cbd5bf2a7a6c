/*
 * Abstract base whose subclasses each implement setMessage to take a message string.
 */
package za.co.tellalix.tools;

public abstract class MessageViewer 
{
	public abstract void setMessage(String message);
}
