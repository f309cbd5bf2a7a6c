/*
 * Wraps a java.util.Timer on a daemon thread so that one Runnable can run once after a delay, then
 * be re-armed or parked. Each reschedule call cancels the previous TimerTask and schedules a new
 * one, because a TimerTask can't be scheduled twice. start arms the task at 100 ms and stop parks
 * it. isRunning records whether the last call armed a real delay.
 */
package za.co.tellalix.tools;

import java.util.Timer;
import java.util.TimerTask;

public class LharTimer extends Timer {
  private Runnable task;
  private TimerTask timerTask;
  
  public static final int STOP = -1;
  public boolean isRunning = false;
  
  public LharTimer(String name, Runnable task) {
		// Passing true makes the timer thread a daemon, so it does not keep the JVM alive.
		super(name, true);
    this.task = task;
  }
  
  private static LharLogger logger = new LharLogger(LharTimer.class);
  
  public void reschedule(long intervalMillis) {
	  
    //initialize or re-initialize timerTask variable
    //also cancels old task if exists
    if (timerTask == null) {
      timerTask = new TimerTask() {
        @Override
        public void run() {
          task.run();
        }
      };
    }else{
        timerTask.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
              task.run();
            }
          };
    }
    
    // STOP schedules the task with a delay of Long.MAX_VALUE minus the current time. Timer adds
    // the clock back, which puts the run at the very end of the time range, so it practically
    // never fires.
    if(intervalMillis == STOP){
    	isRunning = false;
    	long repeat = 9999999L;
    	long currentTimeMillis = System.currentTimeMillis();
    	try{
    		repeat = Long.MAX_VALUE - currentTimeMillis;
    		super.schedule(timerTask, repeat);  	
    	}catch(Exception e){
    		String strInfo = "Long.MAX_VALUE=%s, System.currentTimeMillis()=%s, difference=%s";
    		strInfo = String.format(strInfo, Long.MAX_VALUE+"", currentTimeMillis+"", ""+repeat);
    		logger.writeWarningInSingleLine(strInfo, e);
    	}
    }else{
    	try {
    		super.schedule(timerTask, intervalMillis);
    		// Set only after schedule succeeds, so a failed schedule leaves the previous value in
    		// place.
    		isRunning = true;
    	} catch (Exception e) {
        logger.writeWarningInSingleLine("timer schedule problem", e);
      }

    }
    
  }
  
  static LharTimer t;

	public static void main(String[] args) {
		System.out.println("start");
		Runnable r = new Runnable() {

			@Override
			public void run() {
				System.out.println("dkdk");
				// The demo task parks itself after each run.
				t.reschedule(STOP);
			}
		};
		t = new LharTimer("testy", r);
		
		
		
		System.out.println("end");
		// Sleeps four times 2 s, about 8 s in all, so the process stays alive while the daemon
		// timer thread exists.
		for (int i = 0; i < 4; i++) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		reschedule(100);
	}

	public void stop() {
		reschedule(STOP);
	}
}
