/*
 * Checks the ordering of the shared TaskExecutor singleton. A plain Runnable holds its worker
 * until a latch is released, while four DatabaseTask objects built by task() queue behind it with
 * different priorities. Each task records its name in a synchronized list and counts down a second
 * latch, which the test awaits before comparing the recorded order.
 */
package com.teltano.loochadroid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Queued database tasks run one at a time, lower priority value first, then in queue order. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /**
     * When executed, each task appends its name and counts down the latch, then returns false from
     * execute.
     */
    private static DatabaseTask task(final int priority, final String name, final List<String> order, final CountDownLatch done) {
        DatabaseTask task = new DatabaseTask() {
            @Override
            public boolean execute() {
                order.add(name);
                done.countDown();
                return false;
            }
        };
        task.setPriority(priority);
        return task;
    }

    @Test
    public void waitingTasksRunByPriority() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(4);
        // The list is written on the executor's thread and read on the test thread.
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        TaskExecutor executor = TaskExecutor.getInstance();
        // holds the single thread so that the others wait in the queue
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the worker thread still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        // Expected trace: -1 runs first, the two 0 tasks keep their submission order (a, then b),
        // and 5 runs last, although late was queued first.
        executor.execute(task(5, "late", order, done));
        executor.execute(task(-1, "first", order, done));
        executor.execute(task(0, "a", order, done));
        executor.execute(task(0, "b", order, done));
        release.countDown();
        // The five-second bound turns a stuck queue into a failed assertion instead of a hung
        // test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "a", "b", "late"), order);
    }
}
