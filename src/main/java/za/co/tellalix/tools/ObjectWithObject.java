package za.co.tellalix.tools;

/**
 * Holds an object value so that it can be changed.
 * 
 */
public class ObjectWithObject
{
	public Object value = null;
	
	public ObjectWithObject()
	{}
	
	@Override
	public String toString()
	{
		// Fixed label that does not depend on value.
		return "Set Value";
	}
}
