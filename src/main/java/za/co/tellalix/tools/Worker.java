package za.co.tellalix.tools;

/**
 * A simple abstract class for Thread management
 */
public abstract class Worker implements Runnable
{
	/**
	 * The LharLogger instance
	 */
	private static LharLogger logger=new LharLogger(Worker.class);

	/**
	 * The thread that this worker actually runs in
	 */
	protected volatile Thread thisThread;

	String threadName="undefined";

	private final Object Lock=new Object();
	private boolean isAlive=false;

	/**
	 * Private constructor - not used
	 */
	private Worker()
	{
		thisThread=null;
	}//Worker

	/**
	 * The standard Worker constructor
	 *
	 * @param threadName a name for the current thread
	 */
	public Worker(String threadName)
	{
		thisThread=null;
		// Set this thread's name
		this.threadName=threadName;
		// The logger is static, so this name is shared by every Worker and the most recently
		// constructed one sets it.
		logger.displayLogClassName=threadName;
		logger.writeFine("Created");
	}//Worker

	/**
	 * Abstract method that's run for each iteration of the thread loop.
	 * Subclasses must define this.
	 */
	protected abstract void do_work();

	/**
	 * The "run" method that actually calls the worker thread subclass's
	 * do_work() method while the thread is moving.
	 */
	@Override
	final public void run()
	{
		logger.writeFine("Started");

		// The loop ends once stop() clears thisThread or start() puts a new thread in its place.
		// The check runs only between do_work() calls, so do_work() must return for the thread to
		// stop.
		while (Thread.currentThread()==thisThread)
		{
			do_work();
		}//while

		logger.writeFine("Stopped");
	}//run

	/**
	 * Initiate the Worker thread.
	 */
	public void start()
	{
		synchronized (Lock)
		{
			// Only start if not already alive
			if (!isAlive)
			{
				// Start the thread
				thisThread=new Thread(this,threadName);
				// Set this thread's name
				// to the name of this worker
				this.thisThread.setName(getThreadName());
				thisThread.start();
				logger.writeFine("Starting");
				isAlive=true;
			}// if
		}// synchronized
	}//start

	/**
	 * Terminates the thread.
	 */
	public void stop()
	{
		synchronized (Lock)
		{
			if (this.isAlive)
			{
				isAlive=false;
				logger.writeFine("Stopping");
				Thread t=this.thisThread;
				// The reference is cleared before the interrupt, so the woken thread finds the
				// loop condition false as soon as do_work() returns.
				this.thisThread=null;
				// Wake the thread in case it is blocked
				t.interrupt();
			}//if
		}//synchronized
	}//stop

	/**
	 * Test the running state of this worker thread. Note that this can change
	 * asynchronously if the user calls stop().
	 */
	public boolean isAlive()
	{
		synchronized (Lock)
		{
			return isAlive;
		}//syncronized
	} //isAlive

	/**
	 * @return The name of the current thread
	 */
	private String getThreadName()
	{
		return threadName;
	}//getThreadName

	/**
	 * Set the name of the current Thread
	 *
	 * @param threadName the required name
	 */
	protected void setThreadName(String threadName)
	{
		// This only takes effect on the next start(); a running thread keeps its name.
		this.threadName=threadName;
	}//setThreadName

	/**
	 * Get the name of the current Thread
	 *
	 * @return the Thread name
	 */
	public String getName()
	{
		return threadName;
	}//getName

}//class Worker
