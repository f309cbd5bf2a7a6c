package za.co.tellalix.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

/**
 * A Formatter for redirecting messages that were written to System.err and
 * System.out.
 *
 */
public class StdOutErrOutFormatter extends Formatter
{
	/**
	 * logger to log exceptions occuring while processing log records
	 */
	private static LharLogger logger = new LharLogger(StdOutErrOutFormatter.class);

	/**
	 * The separator is read once through a privileged action, so it works under a security
	 * manager.
	 */
	private String lineSeparator =
			AccessController
					.doPrivileged(new GetPropertyAction(
							"line.separator"));

	public StdOutErrOutFormatter()
	{
	}

	/**
	 * returns a String that represents the log record
	 *
	 * @param record the log record that should be formatted
	 * @return a formatted string that represents the log record
	 */

	public synchronized String format(LogRecord record)
	{
		// The output looks like "{INFO} com.x.Foo run: text", then a newline, then any stack
		// trace.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(record.getLevel().getLocalizedName());
		sb.append("} ");

		if (record.getSourceClassName() != null)
		{
			sb.append(record.getSourceClassName());
		}
		else
		{
			// The logger name is used when the source class is unknown.
			sb.append(record.getLoggerName());
		}
		if (record.getSourceMethodName() != null)
		{
			sb.append(" ");
			sb.append(record.getSourceMethodName());
		}
		// formatMessage applies localization and {0}-style parameters.
		String message = formatMessage(record);
		sb.append(": ");
		sb.append(message);
		sb.append(lineSeparator);
		if (record.getThrown() != null)
		{
			try
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			}
			catch (Exception ex)
			{
				// If rendering the throwable fails, the record is still returned, without its
				// trace.
				logger.writeSevere(ex);
			}
		}
		return sb.toString();

	}
}
