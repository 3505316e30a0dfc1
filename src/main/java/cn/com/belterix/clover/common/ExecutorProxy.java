/*
 * Runs tasks on the executor given at construction, or on the shared FixedThreadPool executor when
 * none was given.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.utils.FixedThreadPool;
import cn.com.belterix.util.ExceptionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ExecutorProxy {
	
	private final ExecutorService exec = FixedThreadPool.getExecutorTask();
	private ExecutorService executor;
	private ExceptionUtils exceptionUtils = new ExceptionUtils();
	
	public ExecutorProxy(ExecutorService executor) {
		if(executor != null)
			this.executor = executor;
		exceptionUtils.setLogPath ("/Clover/errorLog/");
	}
	
	public ExecutorProxy() {
		this(null);
	}

    /**
     * Exceptions thrown while handing the task over, such as a rejection, are written to the error
     * log instead of reaching the caller.
     */
    public void execute(Runnable command) {
        try {
			if (executor != null) {
                executor.execute(command);
            } else {
                exec.execute(command);
            }
        }catch (Exception e){
            exceptionUtils.saveErrorLog(e);
        }
    }

    /**
     * Unlike execute, this lets exceptions reach the caller.
     */
    public Future<?> subit(Runnable command) {
        Future<?> future;
        if(executor != null) {
            future = executor.submit(command);
        } else {
            future = exec.submit(command);
        }
        return future;
    }

    /**
     * Returns null when the shared pool is in use.
     */
    public ExecutorService getExecutor() {
        return executor;
    }
}
