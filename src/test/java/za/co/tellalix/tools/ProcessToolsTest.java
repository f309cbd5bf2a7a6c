/*
 * Exercises helpers that start other programs or hold OS resources: fping on one host and on a
 * list of PingData entries, the port-based single-instance check with a lookup of processes by
 * name, and the batch runner with its ^-separated parsing and per-type defaults. Each test stands
 * alone, and only the second touches shared static state.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Programs run by name; Fping and cscript are the stand-ins in stubs/. */
class ProcessToolsTest
{
	@Test
	void fpingAnswersForLoopbackOnlyAndFpingMultipleSetsEachEntry()
	{
		assertTrue(LharNetwork.fping("127.0.0.1", 1, 1000, 32));
		assertFalse(LharNetwork.fping("nosuchhost.invalid", 1, 1000, 32));
		PingData loopback = new PingData("127.0.0.1");
		PingData none = new PingData("nosuchhost.invalid");
		// Preset to true, so the false read later proves fpingMultiple overwrote this entry rather
		// than leaving it as it was.
		none.pingWasSuccessful = true;
		LharNetwork.fpingMultiple(new ArrayList<>(Arrays.asList(loopback, none)), 1, 1000, 32, 200);
		assertTrue(loopback.pingWasSuccessful);
		assertFalse(none.pingWasSuccessful);

		// A name that begins another name gets only its own replies.
		PingData shortName = new PingData("localhos"), longName = new PingData("localhost");
		LharNetwork.fpingMultiple(new ArrayList<>(Arrays.asList(shortName, longName)), 1, 1000, 32, 200);
		assertFalse(shortName.pingWasSuccessful);
		assertTrue(longName.pingWasSuccessful);
		assertEquals(1, new java.util.HashSet<>(Arrays.asList(new PingData("10.0.0.1"), new PingData("10.0.0.1"))).size());
	}

	@Test
	void singleInstanceHoldsItsPortAndFindsProcessesByName() throws Exception
	{
		int port;
		// Port 0 lets the OS pick an unused port; the socket closes at once so checkIfRunning can
		// bind that port itself.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		try
		{
			assertFalse(LharSingleInstance.checkIfRunning("app", port));
			java.net.ServerSocket first = LharSingleInstance.socket;
			assertTrue(LharSingleInstance.checkIfRunning("app", port));
			// Putting the first socket back makes the finally block close the one that holds the
			// port, whatever the second call left in the field.
			LharSingleInstance.socket = first;
		}
		finally
		{
			LharSingleInstance.socket.close();
		}
		assertTrue(LharSingleInstance.isRunning("java"));
		assertFalse(LharSingleInstance.isRunning("nosuchprocessname"));
	}

	@Test
	void batchRunnerRunsParsesAndGivesDefaults()
	{
		// printf turns each escaped \n into a line break, and the result "ab" shows the output
		// lines are joined with no separator.
		assertEquals("ab", LharBatchRunner.run("printf", "a\\nb\\n"));
		assertNull(LharBatchRunner.run("false"));
		assertNull(LharBatchRunner.run("no-such-command-here"));
		assertArrayEquals(new Object[] { "007", 12, 1.5, true, "x" }, LharBatchRunner.tryParse1("007^12^1.5^True^x"));
		assertEquals(0, LharBatchRunner.tryParse("0"));
		assertEquals(12, LharBatchRunner.tryParse("12^x"));
		assertEquals(true, LharBatchRunner.tryParse("yes", Boolean.class) == Boolean.FALSE);
		// An unparsable Integer gives 0 here, while generateDefaultValue gives -1 for the same
		// type.
		assertEquals(0, LharBatchRunner.tryParse("x", Integer.class));
		assertEquals(2.5, LharBatchRunner.tryParse("2.5", Double.class));
		assertNull(LharBatchRunner.tryParse("1", Long.class));
		assertEquals(false, LharBatchRunner.generateDefaultValue(Boolean.class));
		assertEquals(-1, LharBatchRunner.generateDefaultValue(Integer.class));
		assertEquals(-1.0, LharBatchRunner.generateDefaultValue(Double.class));
		assertEquals("", LharBatchRunner.generateDefaultValue(String.class));
		assertNull(LharBatchRunner.generateDefaultValue(Long.class));
	}
}
