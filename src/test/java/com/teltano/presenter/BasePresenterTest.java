/*
 * Uses CountingPresenter, a BasePresenter that counts its onFirstStart and onAfterStart calls, as
 * both parent and child. The parent is walked through start, reset and destroy while both counters
 * are checked.
 */
package com.teltano.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.teltano.mvp.view.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A presenter hands its lifecycle to its sub presenters and runs onFirstStart once per cycle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePresenterTest {

    /**
     * firstStarts counts onFirstStart calls and starts counts onAfterStart calls.
     */
    static class CountingPresenter extends BasePresenter<Context, Presenter> {
        int firstStarts;
        int starts;

        @Override
        public void onFirstStart() {
            firstStarts++;
        }

        @Override
        protected void onAfterStart() {
            starts++;
        }
    }

    @Test
    public void lifecycleReachesChildrenAndFirstStartRunsOncePerCycle() {
        Context context = RuntimeEnvironment.getApplication();
        CountingPresenter parent = new CountingPresenter();
        CountingPresenter child = new CountingPresenter();
        parent.setContext(context);
        child.setContext(context);
        parent.addSubPresenter(child);
        // Adding the same child twice still gives it one call per parent start: after two starts,
        // child.starts is 2, not 4.
        parent.addSubPresenter(child);

        parent.onStart();
        parent.onStart();
        assertEquals(1, parent.firstStarts);
        assertEquals(2, child.starts);
        // The child's own first start also runs once across the two starts.
        assertEquals(1, child.firstStarts);

        // A new intent resets the presenter, so its next start is a first start again.
        parent.reset();
        parent.onStart();
        assertEquals(2, parent.firstStarts);

        // Destroying drops the children: a later start no longer reaches them.
        parent.onDestroy();
        parent.onStart();
        // 3 means the start after reset reached the child and the start after destroy did not. The
        // parent's firstStarts also reaches 3, so destroy, too, makes the next start a first
        // start.
        assertEquals(3, child.starts);
        assertEquals(3, parent.firstStarts);
    }
}
