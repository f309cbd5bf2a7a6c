/*
 * Covers ResourceManager lookups on the test classpath, the time-limited call in LharThread,
 * LharTimer's start, reschedule and stop, and a Worker subclass whose do_work repeats until stop.
 * The timing checks use loose wall-clock bounds and latches with waits of a few seconds.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/** Classpath resources, time-limited tasks, timers and the Worker loop. */
class ThreadsAndResourcesTest
{
	@Test
	void resourcesAreFoundOnTheClasspath() throws Exception
	{
		// The lookup roots are static fields, so they are set before any lookup: icons come from
		// the package folder and other files from the classpath root.
		ResourceManager.iconAbsPath = "/za/co/tellalix/tools/";
		ResourceManager.miscAbsPath = "/";
		ImageIcon icon = ResourceManager.getImageIcon("help.png");
		assertEquals(16, icon.getIconWidth());
		assertNotNull(ResourceManager.getImage("help.png"));
		assertNotNull(ResourceManager.getURL("test-config.xml"));
		byte[] bytes = ResourceManager.getBytes("test-config.xml");
		assertTrue(new String(bytes).contains("from a resource"));
		// getFile copies the resource to a temporary file with the same bytes.
		File temp = ResourceManager.getFile("test-config.xml");
		assertArrayEquals(bytes, Files.readAllBytes(temp.toPath()));
		assertNull(ResourceManager.getURL("missing.xml"));
		assertNull(ResourceManager.getImageIcon("missing.png"));
		assertNull(ResourceManager.getFile("missing.xml"));
		assertNull(ResourceManager.getBytes("missing.xml"));
	}

	@Test
	void timeLimitedTasks()
	{
		assertEquals("quick", LharThread.runAsThreadAndKillIfNotDoneInTime(2, () -> "quick", true));
		long start = System.currentTimeMillis();
		// A 5 s task under a 1 s limit gives null, and the call returns within 3 s rather than
		// waiting for the task to finish.
		assertNull(LharThread.runAsThreadAndKillIfNotDoneInTime(1, () -> {
			Thread.sleep(5000);
			return "late";
		}, true));
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	void timerRunsReschedulesAndStops() throws Exception
	{
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch second = new CountDownLatch(2);
		LharTimer timer = new LharTimer("test", () -> {
			runs.incrementAndGet();
			first.countDown();
			second.countDown();
		});
		long start = System.currentTimeMillis();
		timer.start();
		assertTrue(timer.isRunning);
		assertTrue(first.await(2, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 90);
		timer.reschedule(200);
		assertTrue(second.await(2, TimeUnit.SECONDS));
		// The timer is rescheduled to 100 ms and stopped at once; no run follows in the next 300
		// ms, so the count stays at two.
		timer.reschedule(100);
		timer.stop();
		assertFalse(timer.isRunning);
		Thread.sleep(300);
		assertEquals(2, runs.get());
	}

	@Test
	void workerLoopsUntilStopped() throws Exception
	{
		AtomicInteger calls = new AtomicInteger();
		Worker worker = new Worker("looper")
		{
			protected void do_work()
			{
				calls.incrementAndGet();
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		assertFalse(worker.isAlive());
		worker.start();
		assertTrue(worker.isAlive());
		Thread.sleep(100);
		// After stop the worker is no longer alive, and the call count stays fixed over the
		// following 100 ms.
		worker.stop();
		assertFalse(worker.isAlive());
		Thread.sleep(50);
		int after = calls.get();
		assertTrue(after > 2);
		Thread.sleep(100);
		assertEquals(after, calls.get());
	}
}
