/*
 * Opens the accost chat activity with a chat friend in its intent, then checks which presenter it
 * runs and in what mode, reading the mode as the count the presenter reports.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.campuscloud.presenter.CampusFeedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An accost chat opened from the pickup list runs on one chat presenter, in accost mode (type 2). */
@RunWith(RobolectricTestRunner.class)
public class ActAccostChatTest {

    @Test
    public void opensInAccostMode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAccostChat.class);
        // The friend goes in under the "chat_friend" key as a CacheChatUser with id u5.
        intent.putExtra("chat_friend", new CacheChatUser("u5", "Lily", null));
        ActAccostChat activity = Robolectric.buildActivity(ActAccostChat.class, intent).setup().get();
        // Lets work that the activity posted during setup run before anything is checked.
        ShadowLooper.idleMainLooper();
        // assertSame requires one object, not two equal ones: the chat presenter is the screen's
        // presenter.
        assertSame(activity.getChatPresenter(), activity.getPresenter());
        assertEquals(2, ((CampusFeedView) activity.getPresenter()).getCount());
    }
}
