/*
 * Extension name constants and a helper that returns a file name's lowercase text after its last
 * dot.
 */
package za.co.tellalix.tools;

import java.io.File;

public class Utils
{

	public final static String	hex	= "hex";
	public final static String	txt	= "txt";
	public final static String	zip	= "zip";

	public static String getExtension(File f)
	{
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A dot in first or last place gives null, so ".bashrc" and "a." have no extension.
		if (i > 0 && i < s.length() - 1)
		{
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
