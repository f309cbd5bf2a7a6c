/*
 * Mutable success flag with a message, updated by set and clear and copied by clone; a new one
 * reports failure with empty text.
 */
package za.co.tellalix.tools;

public class Result
{
	public boolean	success	= false;
	public String	msg		= "";
	
	public static Result genDefault()
	{
		return new Result();
	}
	
	public void set(boolean success, String msg)
	{
		this.success = success;
		this.msg = msg;
	}
	
	public void clear()
	{
		this.success = false;
		this.msg = "";
	}
	
	public Result clone()
	{
		Result r = new Result();
		r.success = success;
		// A null msg becomes the text null here.
		r.msg = msg + "";
		return r;
	}
}
