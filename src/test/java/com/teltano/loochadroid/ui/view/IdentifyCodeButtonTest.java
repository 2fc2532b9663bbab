/*
 * Places an IdentifyCodeButton in a Robolectric activity and counts the calls to its
 * CountingFinishListener in a field. idleFor moves the paused main looper's clock forward so the
 * countdown's delayed steps run. One test follows a three-second count to its end; the other
 * resets a 60-second count at once and checks that no end is reported.
 */
package com.teltano.loochadroid.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The verification code button counts down while disabled, then is enabled and says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentifyCodeButtonTest {

    private IdentifyCodeButton button;
    /**
     * Starts at 0 for each test, since JUnit makes a new instance for every test method.
     */
    private int finished;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new IdentifyCodeButton(activity);
        activity.setContentView(button);
        button.setCountingFinishListener(new IdentifyCodeButton.CountingFinishListener() {
            @Override
            public void onCountingFinished() {
                finished++;
            }
        });
    }

    @Test
    public void countsDownThenEnablesAndTellsTheListener() {
        // Traced: the text starts at "3s" with the button disabled, and one second later it reads
        // "2s". Two more seconds bring the end, so the text returns to the last argument and the
        // listener runs once.
        button.startCounting(3, 1, 0, 0L, 1000L, "Get code");
        assertFalse(button.isEnabled());
        assertEquals("3s", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2s", button.getText().toString());
        assertEquals(0, finished);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());
        assertEquals(1, finished);
    }

    @Test
    public void resetStopsTheCountWithoutTellingTheListener() {
        button.startCounting(60, 1, 0, 0L, 1000L, "Get code");
        button.reset();
        // 61 seconds passes the whole 60-second count, so any tick still scheduled would have run
        // and reached the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());
        assertEquals(0, finished);
    }
}
