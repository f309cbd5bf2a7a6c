package za.co.tellalix.tools;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LharRun 
{	
	/**
	 * Pending delayed threads, keyed "groupName_subId". An entry leaves when its thread fires or
	 * is stopped. The timer threads and the callers change it at the same time, so it is a
	 * concurrent map.
	 */
	private static Map<String, Thread> runnables = new ConcurrentHashMap<String, Thread>(); 
	
	private static LharLogger logger = new LharLogger(LharRun.class);
	
	/**
	 * Keys are matched by prefix, so group "ab" also spares keys of group "abc". Each stopped
	 * thread has its dialog hidden and its entry removed.
	 */
	private static void stopAllThreadsFromOtherGroups(String groupName, String subId  )
	{
		logger.writeWarning(String.format("groupName=%s, subId=%s", groupName, subId  ));
		
		if(runnables.keySet().size() == 0)
		{
			logger.writeWarning("No runnables available");
		}
		else
		{
			Iterator<String> iterator = runnables.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				if(!key.startsWith(groupName))
				{
					logger.writeWarning("Stopping " + key);
					Thread thread = runnables.get(key);
					ProgressDialog.hide(key);
					thread.stop();
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Use this if the idea is to cancel all threads of groups other than groupName
	 * @param frame
	 * @param groupName
	 * @param subId - sub id, can be null
	 * @param title
	 * @param message
	 * @param runnable
	 * @param executeAfterXSeconds
	 */
	public static void setTimeout(JFrame frame, String groupName, String subId, String title, String message,
			Runnable runnable, int executeAfterXSeconds)
	{
		// A null subId makes the key "group_null".
		String key = groupName+"_"+subId;
		
		// Other groups are cancelled before this thread is registered, so pending threads of the
		// same group are kept.
		stopAllThreadsFromOtherGroups( groupName, subId  );
				
		Thread thread = new Thread(()->
		{
	    	try
	    	{
	    		 ProgressDialog.show(key,frame, title, message);
	    		 // The delay counts in seconds.
	    		 Thread.sleep(executeAfterXSeconds*1000);
	    		 ProgressDialog.hide(key);
	    		 // Only this thread's own entry is removed, not a later one under the same key.
	    		 runnables.remove(key, Thread.currentThread());
	    		 SwingUtilities.invokeLater(runnable);	    		 
	    	}
	    	catch(ThreadDeath td) 
			{
	    	}
	    	catch (Exception e) 
	    	{
	    		System.err.println(e);
	    	}
		});
		// Registered before it starts, so a thread that ends at once still removes its entry.
		runnables.put(key, thread);
		thread.start();
			
	}
	/**
	 * Runs the runnable on the timer thread itself, not the Swing thread, with no dialog and no
	 * tracking.
	 */
	public static void setTimeout(Runnable runnable, int delay)
    {
        new Thread(() ->
        {
	    	try
	    	{
	    		 Thread.sleep(delay*1000);
	    		 runnable.run();
	    		
	    	}
	    	catch(ThreadDeath td) 
			{
				
			}
	    	catch (Exception e) 
	    	{
	    		System.err.println(e);
	    	}
        }).start();
    }
	public static void setTimeout(JFrame frame, String title, String message,LharRunnableWithConstructorParameter runnable, int delay)
	{
		 new Thread(() ->
	        {
			    	try
			    	{
			    		String key = title+"_"+message;
			    		ProgressDialog.show(key,frame, title, message);
			    		Thread.sleep(delay*1000);
			    		ProgressDialog.hide(key);
			    		SwingUtilities.invokeLater(new Runnable()
			    		{
							@Override
							public void run() 
							{
								runnable.run();
							} 
			    		});
			    		
			    	}
			    	catch(ThreadDeath td) 
					{
						
					}
			    	catch (Exception e) 
			    	{
			    		System.err.println(e);
			    	}
		        }).start();
		
	}
}
