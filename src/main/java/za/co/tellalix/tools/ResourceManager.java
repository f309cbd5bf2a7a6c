package za.co.tellalix.tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;

/**
 * Paths are the static prefix concatenated with the name, with no separator added. For example,
 * "/icons/" + "save.png" gives "/icons/save.png".
 */
public class ResourceManager
{
	public static String iconAbsPath = "";
	public static String miscAbsPath = "";

	public static Image getImage(String relPath)
	{
		return getImage(iconAbsPath, relPath);
	}

	public static Image getImage(String absPath, String relPath)
	{
		// getResource returns null when the path does not resolve.
		URL url = ResourceManager.class.getResource(absPath + relPath);
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public static ImageIcon getImageIcon(String absPath, String relPath)
	{
		try
		{
			URL url = ResourceManager.class.getResource(absPath + relPath);
			return new ImageIcon(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static ImageIcon getImageIcon(String relPath)
	{
		return getImageIcon(iconAbsPath, relPath);
	}

	public static URL getURL(String resource)
	{
		return getURL(miscAbsPath, resource);
	}

	public static File getFileFromInputStream(InputStream in)
	{
		try
		{
			// The copy goes to a temp file ending in .xsl, removed at JVM exit. Both streams are
			// closed, whether the copy succeeds or fails.
			File f = File.createTempFile("asssssss", ".xsl");
			f.deleteOnExit();
			try (InputStream input = in; FileOutputStream out = new FileOutputStream(f))
			{
				IOUtils.copy(input, out);
			}
			return f;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static File getFile(String resPath)
	{
		InputStream instr = getInputStream(resPath);
		if (instr != null)
		{
			return getFileFromInputStream(instr);
		}
		else
		{
			return null;
		}
	}

	public static InputStream getInputStream(String resource)
	{
		try
		{
			return getURL(resource).openStream();
		}
		catch (IOException | NullPointerException e)
		{
			e.printStackTrace();
			// This returns null when the resource is missing or the stream cannot be opened.
			return null;
		}

	}

	public static URL getURL(String absPath, String resource)
	{
		return ResourceManager.class.getResource(absPath + resource);
	}

	public static byte[] getBytes(String relPath)
	{
		// This resolves against miscAbsPath, not iconAbsPath.
		URL url = getURL(relPath);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4096];
			InputStream in = url.openStream();
			int d = 0;
			// The loop ends at end of stream, when read returns -1.
			while ((d = in.read(buf)) > 0)
			{
				b.write(buf, 0, d);
			}
		}
		catch (IOException | NullPointerException e)
		{
			e.printStackTrace();
			// A missing resource has no URL, so null is returned as for a failed read.
			return null;
		}
		return b.toByteArray();
	}

}
