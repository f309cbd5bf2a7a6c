/*
 * Runs a Callable on a fresh single-thread executor and waits up to a given number of seconds for
 * its result. A timeout, a task failure or an interruption each lead to cancel(true), which
 * interrupts the worker, then a severe log entry unless quiet is set, and a null result. The
 * executor is shut down in every case.
 */
package za.co.tellalix.tools;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LharThread{

	public static <T> T runAsThreadAndKillIfNotDoneInTime(int timeOutSeconds, Callable<T> task, boolean quiet){
		T ret = null;
		ExecutorService exec = Executors.newSingleThreadExecutor();
		Future<T> future = exec.submit(task);
		try {
			logger.writeInfo("Started..");
			// Blocks for up to timeOutSeconds; a TimeoutException lands in the catch below.
			ret = future.get(timeOutSeconds, TimeUnit.SECONDS);
			logger.writeInfo();
			logger.writeInfo("Finished!");
		}catch (Exception e) {
			future.cancel(true);
			if(quiet==false){
				logger.writeSevere("Terminated!",e);
			}
		}
		// Runs on every path, so the executor accepts no more work and its thread is interrupted.
		exec.shutdownNow();
		return ret;
	}
	private static LharLogger logger = new LharLogger(LharThread.class);

	public static void main(String args[]) throws Exception {
	     
	    // The task sleeps 4 s against a 3 s limit, so this logs Terminated! and returns null.
	    runAsThreadAndKillIfNotDoneInTime(3, new Callable<String>() {
			@Override
			public String call() throws Exception  {
				Thread.sleep(4000);
				return "Ready!";
			}
		}, false);
		
	}
}
