/*
 * Runs submitted tasks one after another on a lazily created single-thread executor and keeps only
 * the latest future, so canceltExec interrupts that task alone while earlier queued tasks keep
 * their turn.
 */
package cn.com.belterix.clover.service.xmpp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskTrack {

	private ExecutorService executorService;
	private Future<?> futureTask;

	private ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}

	public synchronized void addTask(Runnable task) {
		futureTask = getExecutorService().submit(task);
	}

	public synchronized void canceltExec() {
		if (futureTask != null && !futureTask.isDone()) {
			futureTask.cancel(true);
		}
	}

}
