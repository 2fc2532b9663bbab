/*
 * Exercises the tab switch view through a two-page subclass that records every reported selection
 * and can refuse moves. setUp gives each test a fresh, laid-out view. A test then sets pages by
 * code or feeds synthetic down, move and up events, and checks the current index, page visibility
 * and the list of selections. The plain platform Application in the config keeps the app's own
 * application class out of these runs.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.utils.GestureDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The main pages' tab switcher: pages change by code or by a long enough drag, wrapping around. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfiniteTabSwitchViewTest {

    /**
     * Supplies two plain views as pages and turns the view's callbacks into state the assertions
     * read.
     */
    static class TwoPages extends InfiniteTabSwitchView {
        final List<Integer> selected = new ArrayList<Integer>();
        /**
         * Read on every call to the listener, so a test can refuse moves after construction.
         */
        boolean moveAllowed = true;

        TwoPages(Context context) {
            super(context);
            setMoveAllowListener(new MoveAllowListener() {
                @Override
                public boolean isMoveAllowed() {
                    return moveAllowed;
                }
            });
        }

        @Override
        protected Pair<View, View> createPages() {
            return new Pair<View, View>(new View(getContext()), new View(getContext()));
        }

        @Override
        public void onPageSelected(int position, GestureDirection direction) {
            // Every reported selection is kept, so the list's size counts the changes that were
            // reported.
            selected.add(position);
        }
    }

    private TwoPages view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TwoPages(activity);
        // Measured and laid out at 300 by 100, so the view has a real size before any touch
        // arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
    }

    /**
     * Sends one down, one move and one up at y 50, 10 ms apart and sharing one down time, so the
     * whole distance toX minus fromX happens in a single move.
     */
    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void setCurrentPageShowsThePageAndTellsOnlyOfAChange() {
        view.setCurrentPage(1);
        // The second call asks for the page already shown; the single recorded selection shows it
        // is not reported again.
        view.setCurrentPage(1);
        assertEquals(1, view.getCurrentIndex());
        assertEquals(View.VISIBLE, view.pages.get(1).getVisibility());
        assertEquals(View.INVISIBLE, view.pages.get(0).getVisibility());
        assertEquals(1, view.selected.size());
    }

    @Test
    public void dragsSwitchBothWaysAndShortOrRefusedOnesStay() {
        // A 200 px drag to the left moves to page 1; the same distance to the right then returns
        // to page 0.
        drag(250, 50);
        assertEquals(1, view.getCurrentIndex());
        drag(50, 250);
        assertEquals(0, view.getCurrentIndex());
        // A 50 px drag is too short and leaves page 0 in place.
        drag(200, 150);
        assertEquals(0, view.getCurrentIndex());
        view.moveAllowed = false;
        drag(250, 50);
        assertEquals(0, view.getCurrentIndex());
        // Only the two real switches were reported; the short and refused drags reported nothing.
        assertEquals(2, view.selected.size());
    }
}
