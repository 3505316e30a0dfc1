/*
 * Runs one Runnable again and again on a single shared daemon thread, first after a 15-second
 * delay and then every 15 seconds. The schedule handle and the executor are static, so every
 * instance shares them: load or shutdown on any instance affects a schedule started by any other.
 */
package cn.com.belterix.clover.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ForeachLoader {

	public final static String TAG = "ForeachLoader";
	
	private final static int INITIAL_DELAY = 15000;
	private final static int PERIOD = 15000;
	
	/**
	 * Daemon threads let the process exit while a periodic task is still scheduled.
	 */
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
	
	private Runnable mTask;
	private static ScheduledFuture<?> future = null;
	
	public interface LoadPictureTask extends Runnable{
		
	}
	
	public ForeachLoader(Runnable task) {
		this.mTask = task;
	}
	
	/**
	 * Cancels any earlier schedule first, so repeated calls never stack periodic runs. With
	 * TimeUnit.MILLISECONDS, 15000 means the first run comes 15 seconds after the call and then
	 * every 15 seconds.
	 */
	public void load() {
		cancel();
		future = executor.scheduleAtFixedRate(mTask, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
	}
	
	private void cancel() {
		if (future != null) {
			// Passing true also interrupts a run that is in progress.
			future.cancel(true);
			future = null;
		}
	}
	
	public void shutdown() {
		cancel();
		// Shutting down the static executor ends it for every instance, and it accepts no later
		// schedules from load.
		executor.shutdown();
	}
	
	private static final class DaemonThreadFactory implements ThreadFactory {
	    
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }
        
    }
	
}
