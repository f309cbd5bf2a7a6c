package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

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

/** J1 and J2: a log file written through LharLogger, then read back per class. */
class LoggingTest
{
	@TempDir
	static Path home;
	static List<String> lines;
	static PrintStream out = System.out, err = System.err;
	static String oldHome = System.getProperty("user.home");

	@BeforeAll
	static void writeLog() throws Exception
	{
		System.setProperty("user.home", home.toString());
		LharLogger.setup(Level.INFO, home.resolve("logs").toString(), "test.log", true);
		LharLogger logger = new LharLogger(LoggingTest.class);
		logger.writeInfo("first line");
		logger.writeWarning("failed", new Exception("boom"));
		Path file = home.resolve("logs").resolve("test.log.0");
		lines = Files.readAllLines(file, StandardCharsets.UTF_8);
	}

	@AfterAll
	static void restore()
	{
		LharLogger.removeFileHandler();
		System.setOut(out);
		System.setErr(err);
		System.setProperty("user.home", oldHome);
	}

	@Test
	void writesInfoAndEachStackFrameAsARecord()
	{
		assertTrue(lines.get(0).matches("\\d{4}-\\d{2}-\\d{2} .* INFO: LoggingTest\\.writeLog - first line .*"), lines.get(0));
		assertTrue(lines.get(1).contains("WARNING: LoggingTest.writeLog - failed java.lang.Exception: boom za.co.tellalix.tools.LoggingTest.writeLog(LoggingTest.java"), lines.get(1));
		assertTrue(lines.get(2).contains("WARNING: java.base/jdk.internal.reflect."), lines.get(2));
		assertTrue(lines.size() > 4);
	}

	@Test
	void logLineGivesLevelAndClassAndFollowsTheDisplayLevel()
	{
		Holder<DebugLevel> level = new Holder<>(null);
		Holder<String> className = new Holder<>(null);
		assertTrue(ClassLogConfiguration.getLogInfoFromLine(lines.get(0), level, className));
		assertEquals(DebugLevel.Info, level.get());
		assertEquals("LoggingTest", className.get());

		LogConfiguration config = new LogConfiguration();
		config.configurations.put(LoggingTest.class.getName(), new ClassLogConfiguration(DebugLevel.Info, DebugLevel.Warning));
		assertFalse(ClassLogConfiguration.canDisplayLogLine(config, lines.get(0)));
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, lines.get(1)));
		config.getClassLogConfiguration(LoggingTest.class.getName()).setDisplayDebugLevel(DebugLevel.Info);
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, lines.get(0)));
		assertTrue(ClassLogConfiguration.canDisplayLogLine(config, "no time stamp here"));
		assertFalse(ClassLogConfiguration.getLogInfoFromLine("2013-09-06 9:50:01.640 FINE: X.y - z", level, className));
	}
}
