/*
 * Creates worker threads named pool-N-thread-M, where N counts factories across the process and M
 * counts threads within this factory; every thread is non-daemon and runs at minimum priority.
 */
package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 能够命名的线程
 */
public class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public NamedThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's thread group when one is installed, and the creating
        // thread's group otherwise.
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 leaves the size to the platform.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
         //工作线程为非守护线程，优先级设为最低
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.MIN_PRIORITY) {
            t.setPriority(Thread.MIN_PRIORITY);
        }
        return t;
    }
    
}
