/*
 * Bean with a name, two int fields and a list of Booleans, each reached through a getter and
 * setter pair; the constructor seeds the list with one true.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;

public class Student
{
	private String	name		= "Alex";
	private int		fellanies	= 5;
	private int		gage		= 16;
	private ArrayList<Boolean>	lala=new ArrayList<Boolean>();

	public Student()
	{
		lala.add(true);
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getFellanies()
	{
		return fellanies;
	}
	
	public void setFellanies(int fellanies)
	{
		this.fellanies = fellanies;
	}
	
	public int getGage()
	{
		return gage;
	}
	
	public void setGage(int gage)
	{
		this.gage = gage;
	}

	public synchronized ArrayList<Boolean> getLala()
	{
		// Returns the list itself, so callers that change it change this student.
		return lala;
	}

	public synchronized void setLala(ArrayList<Boolean> lala)
	{
		this.lala = lala;
	}
}
