package za.co.tellalix.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class LharTime
{
	/**
	 * Matches the time stamp LharFormatter starts each log line with, e.g.
	 * "2013-09-06 13:50:01.640" (the hour may have one digit).
	 */
	private static final Pattern timePattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}:\\d{2}\\.\\d{3}");

	public static Pattern getRegExpPatternForTime()
	{
		return timePattern;
	}

	/**
	 * The date and time without ':' or '/', e.g. "2013-09-06 13-50-01", for use in a file name.
	 */
	public static String getCurrentAsStringFileNameSafe(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(date);
	}
}
