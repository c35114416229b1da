/*
 * Gives a Runnable a priority and runs it by delegating to the wrapped value.
 */
package com.mz.platform.util.download;

public class TaskRunnable extends PriorityValue<Runnable> implements Runnable {
	
	public TaskRunnable(Priority priority, Runnable value) {
		super(priority, value);
	}

	@Override
	public void run() {
		value.run();
	}

}
