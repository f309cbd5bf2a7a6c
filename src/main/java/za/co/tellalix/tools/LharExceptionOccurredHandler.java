/*
 * Declares a callback that receives a failure's kind, Memory or Other, plus its message.
 */
package za.co.tellalix.tools;

public interface LharExceptionOccurredHandler
{
	public enum Type
	{
		Memory, Other;
	}
	
	public void exceptionOccurred(Type exceptionType, String message); 
}
