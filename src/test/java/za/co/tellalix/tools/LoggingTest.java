/*
 * Points user.home at a temporary folder, runs GlobalToolTester.main to start file logging into
 * mlmLog/tool.log.0 under it, writes a few more records and a line on standard out, then reads the
 * file once into lines for the tests to search. The redirection of the standard streams and the
 * file handler stay in place for the whole class, so the AfterAll step removes the handler and
 * puts back the streams and the old user.home. The tests check how log lines are formatted, parsed
 * back into level and class, filtered by a LogConfiguration, and how that configuration is saved,
 * loaded and cloned.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.tellalix.tools.ClassLogConfiguration.DebugLevel;

/** GlobalToolTester's log file, then lines read back per class. */
class LoggingTest
{
	@TempDir
	static Path home;
	static List<String> lines;
	/**
	 * Taken when the class loads, before main replaces the standard streams, so restore can put
	 * back the real ones.
	 */
	static PrintStream out = System.out, err = System.err;
	static String oldHome = System.getProperty("user.home");

	@BeforeAll
	static void writeLog() throws Exception
	{
		// Must come before main, since the log file is then looked for under this folder.
		System.setProperty("user.home", home.toString());
		GlobalToolTester.main(new String[] { "tool.log" });
		LharLogger logger = new LharLogger(LoggingTest.class);
		logger.writeInfo("first line");
		logger.writeInfo("half 50% done 100%");
		logger.writeWarning("failed", new Exception("boom"));
		// Standard out now goes into the log, one record per "\r\n" line.
		System.out.print("printed\r\n");
		// Read after the print, so the standard-out record is already in the file.
		lines = Files.readAllLines(home.resolve("mlmLog").resolve("tool.log.0"), StandardCharsets.UTF_8);
	}

	@AfterAll
	static void restore()
	{
		LharLogger.removeFileHandler();
		System.setOut(out);
		System.setErr(err);
		System.setProperty("user.home", oldHome);
	}

	static String line(String text)
	{
		// Gives the first file line containing the text, failing the test with that text named if
		// no line does.
		return lines.stream().filter(l -> l.contains(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not logged"));
	}

	@Test
	void writesNumberedLinesInfoWarningsAndStandardOut()
	{
		assertTrue(lines.get(0).matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}:\\d{2}\\.\\d{3} INFO: GlobalToolTester\\.main - 1dkdk .*"), lines.get(0));
		// Index 999 holds "1000dkdk", so main's records fill the first thousand lines in order,
		// numbered from 1.
		assertTrue(lines.get(999).contains("INFO: GlobalToolTester.main - 1000dkdk "), lines.get(999));
		assertTrue(line("first line").contains("INFO: LoggingTest.writeLog - first line "));
		assertTrue(line("half 50%").contains("INFO: LoggingTest.writeLog - half 50% done 100% "));
		int warning = lines.indexOf(line("failed java.lang.Exception: boom"));
		assertTrue(lines.get(warning).contains("WARNING: LoggingTest.writeLog - failed java.lang.Exception: boom za.co.tellalix.tools.LoggingTest.writeLog(LoggingTest.java"));
		// A logged exception spreads over several file lines, each repeating the level; the line
		// after the record holds the next stack frame, here the reflective call into the test
		// method.
		assertTrue(lines.get(warning + 1).contains("WARNING: java.base/jdk.internal.reflect."), lines.get(warning + 1));
		// GlobalToolTester's printed flags end in "\n" only, so they wait for the "\r\n" line.
		int printed = lines.indexOf(line("from LharLogOutputStream: 'CONNECTED|INACTIVE"));
		assertTrue(lines.get(printed).contains("SEVERE: LharLogOutputStream."));
		// The record keeps the flags' embedded line breaks, so "printed'" with its closing quote
		// starts two file lines below the record's first line.
		assertTrue(lines.get(printed + 2).startsWith("printed'"), lines.get(printed + 2));
	}

	@Test
	void consoleHandlerWritesInfoToStandardOut() throws Exception
	{
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream before = System.out;
		System.setOut(new PrintStream(captured, true));
		try
		{
			// The handler is built after System.out is swapped, so its output lands in captured.
			new LharConsoleHandler().publish(new java.util.logging.LogRecord(Level.INFO, "to the console"));
		}
		finally
		{
			System.setOut(before);
		}
		assertTrue(captured.toString().contains(" INFO: to the console"), captured.toString());
	}

	@Test
	void logLineGivesLevelAndClassAndFollowsTheDisplayLevel()
	{
		Holder<DebugLevel> level = new Holder<>(null);
		Holder<String> className = new Holder<>(null);
		String info = line("first line");
		String warning = line("failed java.lang.Exception");
		assertTrue(ClassLogConfiguration.getLogInfoFromLine(info, level, className));
		assertEquals(DebugLevel.Info, level.get());
		assertEquals("LoggingTest", className.get());

		LogConfiguration config = new LogConfiguration();
		config.configurations.put(LoggingTest.class.getName(), new ClassLogConfiguration(DebugLevel.Info, DebugLevel.Warning));
		// With Info hidden and Warning shown, the display level of this entry is Warning.
		assertFalse(ClassLogConfiguration.canDisplayLogLine(config, info));
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, warning));
		assertFalse(ClassLogConfiguration.canDisplayLogLine(config, lines.get(0)));
		config.getClassLogConfiguration(LoggingTest.class.getName()).setDisplayDebugLevel(DebugLevel.Info);
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, info));
		// A line with no time stamp is always shown.
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, "no time stamp here"));
		// FINE maps to no debug level, as createDebugLevelEnum shows below, so parsing this line
		// fails.
		assertFalse(ClassLogConfiguration.getLogInfoFromLine("2013-09-06 9:50:01.640 FINE: X.y - z", level, className));
	}

	@Test
	void logConfigurationSavesLoadsAndClones() throws Exception
	{
		String file = home.resolve("log.xml").toString();
		// A missing file is created and gives an empty configuration.
		LogConfiguration fresh = LogConfiguration.load(file);
		assertTrue(Files.exists(Path.of(file)));
		assertTrue(fresh.configurations.isEmpty());
		fresh.configurations.put("a.B", new ClassLogConfiguration(DebugLevel.Info, DebugLevel.Info));
		fresh.hasChangedFileDebugToWarningInPast = false;
		fresh.save(file);
		LogConfiguration loaded = LogConfiguration.load(file);
		// Saved as Info, loaded as Warning: with hasChangedFileDebugToWarningInPast false, loading
		// raises the file level.
		assertEquals(DebugLevel.Warning, loaded.getClassLogConfiguration("a.B").getFileDebugLevel());
		loaded.setAllDisplayToLevel(DebugLevel.Severe);
		LogConfiguration copy = loaded.clone();
		// The clone copies each per-class entry instead of sharing it.
		assertNotSame(loaded.getClassLogConfiguration("a.B"), copy.getClassLogConfiguration("a.B"));
		// "B" finds the entry saved as "a.B" by its simple class name.
		assertEquals(DebugLevel.Severe, copy.getClassLogConfigurationFromClassName("B").getDisplayDebugLevel());
		assertNull(copy.getClassLogConfigurationFromClassName("AB"));
		assertEquals(Level.SEVERE, ClassLogConfiguration.createLogLevel(DebugLevel.Severe));
		assertNull(ClassLogConfiguration.createDebugLevelEnum(Level.FINE));
	}
}
