/*
 * Rotating java.util.logging file handler under the user's home folder, writing records formatted
 * by LharFormatter.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.util.logging.FileHandler;

public class LharFileHandler extends FileHandler
{

	public LharFileHandler(String logDirectory, String logFileName) throws IOException, SecurityException
	{
		// Up to 10 files of 5 MB each, opened for append. With no %g in the pattern and a count
		// above one, the generation number is added after a dot.
		super("%h/" + logDirectory + "/" + logFileName, 5 * 1024 * 1024, 10, true);
		LharFormatter formatter = new LharFormatter(false);
		setFormatter(formatter);
	}

}
