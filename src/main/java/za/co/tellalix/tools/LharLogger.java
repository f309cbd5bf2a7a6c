package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Wraps one java.util.logging Logger per class. The handlers, the output redirection and the class
 * log configuration are static, so setup affects every instance.
 */
public class LharLogger {
	private Logger logger;
	public String displayLogClassName;

	public static boolean isShowPopupOnSevere;

	static private Boolean doneWithSetup = false;

	private static LharFileHandler lharFileHandler;

	private static String logDirectory;
	private static String logFileName;
	private static LogConfiguration classLogFileConfigurations;

	public static boolean writeToLogFile;

	public static LharConsoleHandler lharConsoleHandler;

	private static LharLogOutputStream lharLogOutputStream;

	public static ArrayList<LharExceptionOccurredHandler> exceptionOccuredHandlers = new ArrayList<LharExceptionOccurredHandler>();

	/**
	 * When set, log entries are neither written nor passed on to the
	 * exception handlers.
	 */
	public static boolean doNotFireErrorsBack = false;

	/**
	 * The logger is named after the fully qualified class name, while entries show the simple
	 * name. Its level comes from the class log configuration only if that was set before this
	 * instance was created.
	 */
	public LharLogger(@SuppressWarnings("rawtypes") Class classType) {
		String key = classType.getName();
		logger = Logger.getLogger(key);
		displayLogClassName = classType.getSimpleName();
		if (classLogFileConfigurations != null)
			createClassLogConfiguration(key);
	}

	public LharLogger(String className) {
		String key = className;
		logger = Logger.getLogger(key);
		displayLogClassName = className;
		if (classLogFileConfigurations != null)
			createClassLogConfiguration(key);

	}


	public static void showAllLoggers() {
		Enumeration<String> en = LogManager.getLogManager().getLoggerNames();
		while (en.hasMoreElements()) {
			String name = en.nextElement();
			Logger namedLogger = LogManager.getLogManager().getLogger(name);
			if (namedLogger != null)
				System.out.println(name + " " + namedLogger.getLevel());
		}

	}

	/**
	 * Creates log configuration for class
	 * 
	 * @param className
	 *            Basic Class Name
	 */
	public static void createClassLogConfiguration(String className) {
		// Requires classLogFileConfigurations to be set; the constructors only call this when it
		// is. A known name gets the file level when writing to a file and the display level
		// otherwise. An unknown name is added to the configuration and keeps its current level.
		Logger classLogger = Logger.getLogger(className);
		ClassLogConfiguration classLogConfig = classLogFileConfigurations
				.getClassLogConfiguration(classLogger.getName());
		if (classLogConfig != null) {
			if (writeToLogFile)
				classLogger.setLevel(classLogConfig.gextFileLevel());
			else
				classLogger.setLevel(classLogConfig.gextDisplayLevel());
		} else {
			classLogFileConfigurations.addNewClassLogConfiguration(classLogger
					.getName());
		}
	}

	/**
	 * Does nothing unless setup stored a file name, matching the guard in addFileHandler, or when
	 * no file handler was ever opened. The handler is closed before it is detached from the root
	 * logger.
	 */
	public static void removeFileHandler() {
		if (logFileName == null || logFileName.equals("") || lharFileHandler == null)
			return;
		lharFileHandler.close();
		Logger logger = Logger.getLogger("");
		logger.removeHandler(lharFileHandler);
	}

	/**
	 * The handler goes on the root logger, so records from every logger reach it. It gets
	 * logDirectory, which holds only the last name of the directory passed to setup.
	 */
	public static void addFileHandler() {
		if (logFileName == null || logFileName.equals(""))
			return;
		try {
			// This block configure the logger with handler and formatter
			lharFileHandler = new LharFileHandler(logDirectory, logFileName);
		} catch (SecurityException | IOException e) {
			e.printStackTrace();
			// Nothing new was opened, so no handler is added.
			return;
		}
		Logger logger = Logger.getLogger("");
		logger.addHandler(lharFileHandler);
	}

	/**
	 * Deletes any .lck files in the directory.
	 * 
	 * @param directory
	 *            Directory to clean
	 */
	private static void deleteAllLockFiles(String directory) {
		// Removes every file ending in ".lck" in the directory. A directory that does not exist is
		// skipped.
		File directoryFile = new File(directory);
		if (directoryFile.exists()) {
			File[] files = directoryFile.listFiles();
			for (File file : files) {
				if (file.getName().endsWith(".lck")) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The steps run in a fixed order. The reset clears old handlers so repeated calls do not stack
	 * them. Lock files are deleted before the file handler opens. Standard out and err are
	 * redirected only when a valid file name was given.
	 */
	public static void setup(Level globalLevel, String directory,
			String fileName, boolean writeToLogFile) {
		File file = new File(directory);
		String directoryName = file.getName();
		// Only the last path element is kept: "C:/app/logs" gives "logs". The full path is used
		// only to create the directory and to delete lock files. Setting this makes isEnabled
		// true.
		LharLogger.logDirectory = directoryName;
		LharLogger.writeToLogFile = writeToLogFile;
		// Removes the handlers from every logger, not just the root.
		LogManager.getLogManager().reset();
		Logger globalLogger = Logger.getLogger(""); // the root Logger
		globalLogger.setLevel(globalLevel);
		lharConsoleHandler = new LharConsoleHandler();

		deleteAllLockFiles(directory);

		if (writeToLogFile == false) {
			globalLogger.addHandler(lharConsoleHandler);
		} else {
			if (fileName == null || fileName.equals("")) {
				System.err
						.println("Invalid log file name.  Falling back to console");
				globalLogger.addHandler(lharConsoleHandler);
			} else {
				try {
					LharLogger.logFileName = fileName;

					// This block make sure the log directory exists
					file = new File(directory);
					if (!file.exists()) {
						file.mkdirs();
					}
					// This block configure the logger with handler and
					// formatter
					lharFileHandler = new LharFileHandler(directoryName,
							fileName);
					globalLogger.addHandler(lharFileHandler);
				} catch (SecurityException | IOException e) {
					// If the file cannot be opened, entries go to the console instead.
					globalLogger.addHandler(lharConsoleHandler);
				}

				// This runs even when the file handler failed. After it, printStackTrace calls in
				// this class also end up in the log.
				lharLogOutputStream = new LharLogOutputStream();
				PrintStream printStream = new PrintStream(lharLogOutputStream,
						true);

				/* any output to standard out and standard err is redirected into the log */
				System.setOut(printStream);
				System.setErr(printStream);
			}
		}
	}

	public static void addLharExceptionOccuredHandler(
			LharExceptionOccurredHandler handler) {
		exceptionOccuredHandlers.add(handler);
	}

	/**
	 * The name of this method is looked for on the stack by stackHasfireExceptionLineOccured.
	 * Renaming it would stop the guard against handlers re-firing SEVERE entries.
	 */
	private static void fireExceptionLineOccured(
			LharExceptionOccurredHandler.Type type, String message) {
		for (LharExceptionOccurredHandler item : exceptionOccuredHandlers) {
			item.exceptionOccurred(type, message);
		}
	}

	/**
	 * The "%1$s" stays in the text as written. For example, display name "Pump" and message
	 * "started" give "Pump.%1$s - started".
	 */
	private String getMessageString(String message) {
		return displayLogClassName + ".%1$s - " + message;
	}

	/**
	 * Writes config message to log
	 * 
	 * @param message
	 *            Log message
	 */
	public void writeConfig(String message) {
		writeEntry(message, Level.CONFIG, true);
	}

	/**
	 * Writes empty config message to log
	 * 
	 */
	public void writeConfig() {
		writeEntry("", Level.CONFIG, true);
	}

	/**
	 * Writes fine message to log
	 * 
	 * @param message
	 *            Log message
	 */
	public void writeFine(String message) {
		writeEntry(message, Level.FINE, true);
	}

	/**
	 * Writes empty fine message to log
	 * 
	 */
	public void writeFine() {
		writeEntry("", Level.FINE, true);
	}

	/**
	 * Writes an object to the log
	 * 
	 * @param obj
	 *            object for log information
	 */
	public void writeFine(Object obj) {
		String message = (obj != null) ? obj.toString() : "null";
		writeEntry(message, Level.FINE, true);
	}

	/**
	 * Writes info message to log
	 * 
	 * @param message
	 *            Log message
	 */
	public void writeInfo(String message) {
		writeEntry(message, Level.INFO, true);
	}

	/**
	 * Writes info object to log
	 * 
	 * @param obj
	 *            object for log information
	 */
	public void writeInfo(Object obj) {
		String message = (obj != null) ? obj.toString() : "null";
		writeEntry(message, Level.INFO, true);
	}

	/**
	 * Writes empty info message to log
	 * 
	 */
	public void writeInfo() {
		writeEntry("", Level.INFO, true);
	}

	/**
	 * Writes empty warning message to log
	 * 
	 */
	public void writeWarning() {
		writeEntry("", Level.WARNING, true);
	}

	/**
	 * Writes formatted warning message to log
	 * 
	 * @param message
	 *            Log message format
	 * @param args
	 *            Format arguments
	 */
	public void writeWarning(String message, Object... args) {
		// message is a format string, so a literal '%' must be written as "%%".
		writeEntry(String.format(message, args), Level.WARNING, true);
	}

	/**
	 * Writes formatted severe message to log
	 * 
	 * @param message
	 *            Log message format
	 * @param args
	 *            Format arguments
	 */
	public void writeSevere(String message, Object... args) {
		writeEntry(String.format(message, args), Level.SEVERE, true);
		if (isShowPopupOnSevere)
			showFatalErrorOccurredMessage(String.format(message, args));
	}

	/**
	 * Writes warning object to log
	 * 
	 * @param obj
	 *            object for log information
	 */
	public void writeWarning(Object obj) {
		String message = "null";
		if (obj != null)
			message = obj.toString();
		writeEntry(message, Level.WARNING, true);
	}

	/**
	 * Writes warning message to log without the method name
	 * 
	 * @param message
	 *            Log message
	 * @param e
	 *            Exception thrown
	 */
	public void writeWarningWithoutFnName(String message, Throwable e) {
		// The prefix is "Name message", with no "%1$s" placeholder.
		writeEntry(displayLogClassName + " " + message, Level.WARNING, false);
		if (e != null)
			e.printStackTrace();
	}

	/**
	 * Writes severe message to log without the method name
	 * 
	 * @param message
	 *            Log message
	 * @param e
	 *            Exception thrown
	 */
	public void writeSevereWithoutFnName(String message, Throwable e) {
		writeEntry(displayLogClassName + " " + message, Level.SEVERE, false);
		if (e != null)
			e.printStackTrace();
	}

	/**
	 * Writes severe message to log
	 * 
	 * @param message
	 *            Log message
	 * @param e
	 *            Exception thrown
	 */
	public void writeSevere(String message, Throwable e) {
		writeEntry(message, Level.SEVERE, true);
		if (isShowPopupOnSevere)
			showFatalErrorOccurredMessage(message);
		if (e != null)
			e.printStackTrace();
	}

	/**
	 * Shows a modal dialog and blocks the calling thread until it is closed. A null message shows
	 * as "null".
	 */
	public static void showFatalErrorOccurredMessage(Object message) {
		JOptionPane.showMessageDialog(null, String.valueOf(message),
				"Fatal Error Occurred.  Call Tobin",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Writes severe exception to log
	 * 
	 * @param e
	 *            Exception thrown
	 */
	public void writeSevere(Throwable e) {
		// e must not be null. A null exception message is still logged, but it is not passed to
		// the exception handlers.
		writeSevere(e.getMessage(), e);
	}

	/**
	 * Writes severe object to log
	 * 
	 * @param obj
	 *            object for log information
	 */
	public void writeSevere(Object obj) {
		String message = (obj != null) ? obj.toString() : "null";
		writeEntry(message, Level.SEVERE, true);
		if (isShowPopupOnSevere)
			showFatalErrorOccurredMessage(obj);
	}

	/**
	 * Writes severe exception to log on a single line.
	 * 
	 * @param e
	 *            Exception thrown
	 */
	public void writeSevereInSingleLine(Throwable e) {
		writeSevereInSingleLine("", e);
	}

	/**
	 * Writes severe message to log on a single line.
	 * 
	 * @param message
	 *            Log message
	 * @param e
	 *            Exception thrown
	 */
	public void writeSevereInSingleLine(String message, Throwable e) {
		String stackTrace;
		// e must not be null.
		stackTrace = LharException.getSingleLineStackTrace(e);
		writeEntry(
				getMessageString(message + " " + e.toString() + " "
						+ stackTrace), Level.SEVERE, false);
	}

	/*
	 * Writes a warning exception inside a single line
	 *
	 * @param e Exception
	 */
	public void writeWarningInSingleLine(Throwable e) {
		writeWarningInSingleLine(e.getMessage(), e);
	}

	/*
	 * Writes a warning exception inside a single line
	 *
	 * @param message A short description of the error
	 *
	 * @param e Exception
	 */
	public void writeWarningInSingleLine(String message, Throwable e) {
		String stackTrace;
		stackTrace = LharException.getSingleLineStackTrace(e);
		writeEntry(
				getMessageString(message + " " + e.toString() + " "
						+ stackTrace), Level.WARNING, false);
	}

	public void writeWarning(Throwable e) {
		writeWarning(e.getMessage(), e);
	}

	public void writeWarning(String message, Throwable e) {
		String stackTrace;
		stackTrace = LharException.getMultiLineStackTrace(e);
		writeEntry(
				getMessageString(message + " " + e.toString() + " "
						+ stackTrace), Level.WARNING, false);
	}

	public void writeInfoInSingleLine(String message, Throwable e) {
		String stackTrace;
		stackTrace = LharException.getSingleLineStackTrace(e);
		writeEntry(
				getMessageString(message + " " + e.toString() + " "
						+ stackTrace), Level.INFO, false);
	}

	/**
	 * Returns true when this log call was made from inside an exception handler. This keeps a
	 * SEVERE entry written by a handler from being fired back to the handlers.
	 */
	private static boolean stackHasfireExceptionLineOccured(StackTraceElement[] stackTraceElement) {
		for (int i = 0; i < stackTraceElement.length; i++) {
			StackTraceElement traceElement = stackTraceElement[i];
			String compare = traceElement.getMethodName();
			if (compare.equals("fireExceptionLineOccured")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True once setup has run. Before that, writeEntry prints to standard output.
	 */
	public static boolean isEnabled() {
		return (logDirectory != null);
	}

	/**
	 * Writes a message to log entry with given level
	 * 
	 * @param message
	 *            Log message
	 * @param level
	 *            Values are CONFIG, FINE, INFO, WARNING, SEVERE
	 * @param includeMethodNameAndLineNumber
	 *            Prefix the message with the class name
	 */
	public void writeEntry(String message, Level level,
			boolean includeMethodNameAndLineNumber) {

		// Before setup, the raw message is printed with no prefix, whatever its level.
		if (!isEnabled()) {
			System.out.println(message);
			return;
		}

		String displayMessage = message;
		if (includeMethodNameAndLineNumber)
			displayMessage = getMessageString(message);

		if (doNotFireErrorsBack)
			return;

		write(level, displayMessage);

		// Handlers receive the raw message, not the prefixed one. Messages containing "Workspace
		// Application Started" are not fired as Other.
		if (level == Level.SEVERE) {
			StackTraceElement[] stackTraceElement = Thread.currentThread()
					.getStackTrace();
			boolean stackHasfireExceptionLineOccured = stackHasfireExceptionLineOccured(stackTraceElement);

			if (message == null
					|| message.contains("Workspace Application Started")
					|| stackHasfireExceptionLineOccured) {
				// Not fired: no text, the start-up notice, or an entry written by a handler itself.
			} else if (message != null) {
				fireExceptionLineOccured(LharExceptionOccurredHandler.Type.Other, message);
			}

			// A message naming OutOfMemoryError is also fired as Memory, after any Other event.
			if (message != null
					&& message.contains("java.lang.OutOfMemoryError"))
				fireExceptionLineOccured(LharExceptionOccurredHandler.Type.Memory, message);
		}
	}

	/**
	 * Splits only on "\r\n" and logs each part as its own record at the same level. A bare "\n"
	 * stays inside one record.
	 */
	private void write(Level level, String displayMessage) {
		String[] messages = displayMessage.split("\r\n");
		for (String item : messages) {
			logger.log(level, item);
		}

	}

	/**
	 * Sets logging level
	 * 
	 * @param level
	 *            Value must be one of the following:
	 * <ul>
	 * <li>Level.OFF</li>
	 * <li>Level.ALL</li>
	 * <li>Level.INFO</li>
	 * <li>Level.CONFIG</li>
	 * <li>Level.SEVERE</li>
	 * <li>Level.WARNING</li>
	 * <li>Level.FINE</li>
	 * <li>Level.FINER</li>
	 * <li>Level.FINEST</li>
	 * </ul>
	 * @exception SecurityException
	 *                if a security manager exists and if the caller does not
	 *                have LoggingPermission("control").
	 */
	public void setLevel(Level level) throws SecurityException {
		logger.setLevel(level);
	}

	/**
	 * Set Class Log Configuration
	 * 
	 * @param classLogFileConfigurations
	 *            Configuration for logs
	 */
	public static void setClassLogConfiguration(
			LogConfiguration classLogFileConfigurations) {
		// Must be called before loggers are created; loggers created earlier are not configured.
		LharLogger.classLogFileConfigurations = classLogFileConfigurations;
	}

}
