/*
 * A process-wide ScheduledThreadPoolExecutor with one core thread, created eagerly.
 */
package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SingleThreadScheduler extends ScheduledThreadPoolExecutor {
	
	/**
	 * Declared before INSTANCE, so it already holds 1 when INSTANCE's constructor reads it.
	 */
	private static int poolSize = 1;
	private static SingleThreadScheduler INSTANCE = new SingleThreadScheduler();
	
	private SingleThreadScheduler(){
		super(poolSize);
	}
	
	public static SingleThreadScheduler getInstance(){
		return INSTANCE;
	}
}
