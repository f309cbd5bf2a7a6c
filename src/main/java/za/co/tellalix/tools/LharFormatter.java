/*
 * Formats java.util.logging records as one line each: timestamp, level, message, any thrown stack
 * trace and a slice of the current thread's stack. A "%1$s" in the message is filled with the name
 * of the method found at a fixed depth of the stack at format time, so that depth must match the
 * number of frames between the logging call and format. One Date object is reused across calls,
 * which is why format is synchronized. createFormatter is a separate helper that builds Swing
 * input masks.
 */
package za.co.tellalix.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.text.MaskFormatter;

public class LharFormatter extends Formatter
{
	private final Date dat = new Date();
	/**
	 * The %1$t parts print the record time, with the hour from %1$tk running 0 to 23 without
	 * padding; %4$s is the level name, %5$s the message, %6$s the stack trace text and %7$s the
	 * stack slice.
	 */
	private static final String format = "%1$tY-%1$tm-%1$td %1$tk:%1$tM:%1$tS.%1$tL %4$s: %5$s%6$s%7$s%n";
	/**
	 * Index into Thread.getStackTrace() of the frame whose method name fills the message, and the
	 * first element of the printed stack slice; adding or removing a frame on the logging path
	 * shifts it.
	 */
	private int callingMethodDepth = 9;
	/**
	 * Last array index that toString prints once the stack has more than 28 elements.
	 */
	private static final int maxStackTraceLength = 25;
	private static final int debugStackTraceLengthLha = 25;
	private static final int debugStackTraceLengthField = 16;

	public LharFormatter()
	{
	}

	/**
	 * Adds one frame of depth, making it 10, whatever value is passed.
	 */
	public LharFormatter(boolean compiledMode)
	{
		callingMethodDepth++;
	}

	/**
	 * Cuts out only the final occurrence: ("x%1$sy%1$s", "%1$s", "") gives "x%1$sy", and a string
	 * without an occurrence comes back unchanged.
	 */
	String replaceLast(String string, String toReplace, String replacement)
	{
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1)
		{
			return string.substring(0, pos) + replacement + string.substring(pos + toReplace.length());
		}
		else
		{
			return string;
		}
	}

	@Override
	public synchronized String format(LogRecord lr)
	{
		// dat is shared across calls, so this method must stay synchronized.
		dat.setTime(lr.getMillis());

		String callingClass = null;
		if (lr.getSourceClassName() != null)
		{
			callingClass = lr.getSourceClassName();
			if (lr.getSourceMethodName() != null)
			{
				callingClass += " " + lr.getSourceMethodName();
			}
		}
		else
		{
			callingClass = lr.getLoggerName();
		}

		String unformattedMessage = this.formatMessage(lr);

		// Every '%' but the "%1$s" method name placeholder is escaped, so a literal percent sign
		// such as "50%" is printed as written.
		String unformattedMessageWithoutFormatters = unformattedMessage.replaceAll("%(?!1\\$s)", "%%");

		// Counts the placeholders. For example, "a %1$s b %1$s" counts 2, and the last one is
		// removed, giving "a %1$s b ".
		int percentageCount = unformattedMessage.split("%1\\$s", -1).length - 1;

		// keep only one placeholder so that the message is formatted with the calling method name
		if (percentageCount > 1)
		{
			for (int i = 1; i < percentageCount; i++)
			{
				unformattedMessageWithoutFormatters = replaceLast(unformattedMessageWithoutFormatters, "%1$s", "");
			}
		}

		String stackTraceText = "";
		if (lr.getThrown() != null)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println();
			lr.getThrown().printStackTrace(pw);
			pw.close();
			{
				stackTraceText = sw.toString();
			}
		}

		String sep = " ";

		// The stack is taken inside format, so frames of this formatter and the logging framework
		// come first and callingMethodDepth has to skip past them.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String callingMethodStr = sep + toString(stack, callingMethodDepth);

		String formatted = "";
		// A stack shallower than the depth fills the placeholder with "blank"; a message without
		// "%1$s" ignores the extra argument.
		if (stack.length > callingMethodDepth)
		{
			formatted = String.format(unformattedMessageWithoutFormatters, stack[callingMethodDepth].getMethodName());
		}
		else
		{
			formatted = String.format(unformattedMessageWithoutFormatters, "blank");
		}

		final String EMPTY = "";
		return String.format(format, dat, callingClass, lr.getLoggerName(), lr.getLevel().getName(), formatted,
				stackTraceText, callingMethodStr);
	}

	/**
	 * Prints elements from startIndex through iMax inclusive, where iMax is the last index, cut to
	 * 25 when the array has more than 28 elements. With 40 elements and startIndex 10 it prints
	 * elements 10 to 25; with 20 elements it prints 10 to 19. A startIndex past the end gives "[
	 * ]".
	 */
	public static String toString(Object[] o, int startIndex)
	{
		if (o == null)
		{
			return "null";
		}
		int iMax = (o.length) - 1;
		if (iMax > maxStackTraceLength + 2)
		{
			iMax = maxStackTraceLength;
		}
		if (iMax == -1)
		{
			return "[]";
		}
		StringBuilder b = new StringBuilder();
		b.append("[ ");

		if (startIndex < o.length)
		{

			for (int i = startIndex;; i++)
			{
				b.append(String.valueOf(o[i]));
				if (i == iMax)
					return b.append(']').toString();
				b.append(", ");
			}
		}
		else
		{
			return b.append("]").toString();
		}
	}

	/**
	 * Builds a Swing MaskFormatter; an invalid mask prints the reason and ends the whole JVM with
	 * exit status -1 instead of returning.
	 */
	public static MaskFormatter createFormatter(String s)
	{
		MaskFormatter formatter = null;
		try
		{
			formatter = new MaskFormatter(s);
		}
		catch (ParseException exc)
		{
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}
}
