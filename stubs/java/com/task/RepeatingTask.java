// Stand-in for the XM library's RepeatingTask: runs a Runnable at a fixed rate on its own scheduler.
package com.task;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RepeatingTask {
	private final ScheduledThreadPoolExecutor mExecutor;

	public RepeatingTask(int corePoolSize, int maxPoolSize) {
		mExecutor = new ScheduledThreadPoolExecutor(corePoolSize);
		mExecutor.setMaximumPoolSize(Math.max(1, maxPoolSize));
	}

	public void start(Runnable task, long initialDelay, long period, TimeUnit unit) {
		mExecutor.scheduleAtFixedRate(task, initialDelay, period, unit);
	}

	public void stop() {
		mExecutor.shutdownNow();
	}
}
