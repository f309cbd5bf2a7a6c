/*
 * JAXB root element that wraps an ArrayList in a required items element, so a list can sit inside
 * another list when marshalled. The methods pass straight through to the inner list: remove
 * deletes only the first equal element, and the iterator is the inner list's own.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LharSerializableInnerArrayList<T> implements Iterable<T>
{
	@XmlElement(required=true)
	private ArrayList<T> items = new ArrayList<T>();
	
	public LharSerializableInnerArrayList()
	{
		
	}
	
	public T get(int index)
	{
		return items.get(index);
	}
	
	public boolean add(T t)
	{
		return items.add(t);
	}
	
	public int size()
	{
		return items.size();
	}

	@Override
	public Iterator<T> iterator() 
	{		
		return items.iterator();
	}
	
	public void remove(T t)
	{
		 items.remove(t);
	}
	
	public void removeAll(Collection<T> tt)
	{
		items.removeAll(tt);
	}
	
	public String toString()
	{
		return items.toString();
	}
	
	public boolean contains(T t)
	{
		if(items.contains(t))
		{
			return true;
		}
		return false;
	}
	
}
