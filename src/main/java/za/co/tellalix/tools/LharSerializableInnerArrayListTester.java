/*
 * Marshals a list of wrapped string lists: save builds one inner list holding one string, adds it
 * to dd and writes the object to trash.xml through LharXmlSerializer.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LharSerializableInnerArrayListTester
{
	public ArrayList<LharSerializableInnerArrayList<String>> dd = new ArrayList<LharSerializableInnerArrayList<String>>();

	public static void main(String[] args)
	{
		new LharSerializableInnerArrayListTester().save();
	}
	
	public void save()
	{
		LharSerializableInnerArrayList<String> d = new LharSerializableInnerArrayList<String>();
		d.add("dkdkdk");
		dd.add(d);
		LharXmlSerializer.save("trash.xml", this);
	}
}
