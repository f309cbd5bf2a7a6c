/*
 * Tests LharLogger's callbacks and popup on severe entries, the layout of StdOutErrOutFormatter
 * and the memory report of LharMemory. Before each test logging is set up to the temporary
 * directory, a root log handler collects every record and an exception handler records each call
 * as "type:message"; after each test both are removed again, so they do not pile up across tests
 * on the static logger setup.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Severe-error callbacks, the stdout/stderr formatter and the memory report. */
class DiagnosticsTest
{
	List<String> fired = new ArrayList<>();
	LharExceptionOccurredHandler handler = (type, message) -> fired.add(type + ":" + message);
	List<LogRecord> records = new ArrayList<>();
	Handler capture = new Handler()
	{
		public void publish(LogRecord record)
		{
			records.add(record);
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};

	@BeforeEach
	void setUp()
	{
		LharLogger.setup(Level.INFO, System.getProperty("java.io.tmpdir"), null, false);
		Logger.getLogger("").addHandler(capture);
		LharLogger.addLharExceptionOccuredHandler(handler);
	}

	@AfterEach
	void tearDown()
	{
		LharLogger.exceptionOccuredHandlers.remove(handler);
		Logger.getLogger("").removeHandler(capture);
	}

	@Test
	void severeEntriesFireTheHandlers()
	{
		LharLogger logger = new LharLogger(DiagnosticsTest.class);
		logger.writeWarning("only a warning");
		assertEquals(List.of(), fired);
		logger.writeSevere("disk full");
		assertEquals(List.of("Other:disk full"), fired);
		fired.clear();
		logger.writeSevere("java.lang.OutOfMemoryError: heap");
		// A message containing OutOfMemoryError fires the handlers twice, first as Other and then
		// as Memory.
		assertEquals(List.of("Other:java.lang.OutOfMemoryError: heap", "Memory:java.lang.OutOfMemoryError: heap"), fired);
	}

	@Test
	void anExceptionWithoutAMessageStillShowsThePopup() throws Exception
	{
		LharLogger.isShowPopupOnSevere = true;
		try
		{
			// The severe entry is written through SwingSupport.later, which gives a latch; the
			// test finds the popup by its title, presses OK and only then awaits the latch, so an
			// Exception with a null message must neither fail nor skip the popup.
			java.util.concurrent.CountDownLatch logged = SwingSupport.later(() -> new LharLogger(DiagnosticsTest.class).writeSevere(new Exception()));
			javax.swing.JDialog popup = SwingSupport.waitForDialog("Fatal Error Occurred.  Call Tobin");
			SwingSupport.onEdt(() -> SwingSupport.button(popup, "OK").doClick());
			SwingSupport.await(logged);
		}
		finally
		{
			// The flag is static; reset in finally so that severe entries in other tests open no
			// popup.
			LharLogger.isShowPopupOnSevere = false;
		}
	}

	@Test
	void formatterAndMemoryReport()
	{
		LogRecord record = new LogRecord(Level.WARNING, "went wrong");
		record.setSourceClassName("a.B");
		record.setSourceMethodName("run");
		record.setThrown(new IllegalStateException("bad state"));
		String text = new StdOutErrOutFormatter().format(record);
		assertTrue(text.startsWith("{WARNING} a.B run: went wrong" + System.lineSeparator()
				+ "java.lang.IllegalStateException: bad state"), text);

		long used = LharMemory.getUsedMemory("here");
		Runtime rt = Runtime.getRuntime();
		// The used memory is reported in millions of bytes, so it must be above 0 and at most
		// total memory divided by 1000000; the call also logs "used memory at here: " with the
		// value, which capture collects.
		assertTrue(used > 0 && used <= rt.totalMemory() / 1000000);
		assertTrue(records.stream().anyMatch(r -> r.getMessage().contains("used memory at here: " + used)));
	}
}
