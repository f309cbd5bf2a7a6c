/*
 * Writes a new Student to a.xml in the working directory using java.beans XML encoding, and
 * reports failure by printing, logging and returning false.
 */
package za.co.tellalix.tools;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class TestSerialize
{
	private static LharLogger logger = new LharLogger(TestSerialize.class);

	public static void main(String[] args)
	{
		new TestSerialize().dos();
	}

	void dos()
	{
		Student obj = new Student();
		writeObject(obj, "a.xml");
	}

	public static boolean writeObject(Object obj, String fileIn)
	{
		boolean ok = true;
		try
		{
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(
					fileIn)));
			// XMLEncoder writes only properties that differ from a freshly constructed instance.
			e.writeObject(obj);
			e.flush();
			e.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
			logger.writeSevere(e);
		}
		return ok;
	}
}
