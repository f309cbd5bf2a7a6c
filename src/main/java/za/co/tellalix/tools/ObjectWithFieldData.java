package za.co.tellalix.tools;

import java.lang.reflect.Field;

/**
 * Pairs a reflected field with the instance it is read from or written to.
 */
public class ObjectWithFieldData
{
	public Object object;		// The object who owns the field.
	public Field field;			// The field that has been chosen here.
}
