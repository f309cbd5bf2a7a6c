package za.co.tellalix.tools;

/**
 * JTreeTransferHandler casts dragged objects to this type and adds the result of clone() to the
 * drop list.
 */
public interface LharCloneable {
	//==================================================================
	//Call clone function after the object is created!
	//===================================================================
	public <T> Object createNew(T cloneObj, boolean copyImplementation);
	public Object clone();
}
