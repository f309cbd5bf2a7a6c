/*
 * HashMap subclass whose size, get, put, clear, toString and keySet use a separate items map that
 * JAXB writes as a required element. Inherited methods not redefined here, such as containsKey,
 * remove or entrySet, use the superclass's own storage, which put never fills.
 */
package za.co.tellalix.tools;

import java.util.HashMap;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({za.co.tellalix.tools.LharSerializableInnerArrayList.class})

public class LharSerializableInnerHashmap<K, V> extends HashMap<K, V>
{
    @XmlElement(required=true)
    private HashMap<K,V> items = new HashMap<K,V>();

    public int size()
    {
        return items.size();
    }

    public V get(Object k)
    {
        return items.get(k);
    }

    public V put(K k, V v)
    {
        return items.put( k,v);
    }
	
	public void clear()
	{
		items.clear();
	}
	
	public String toString()
	{
		return items.toString();
	}
    
    public Set<K> keySet()
    {
        return items.keySet();
    }
	

}
