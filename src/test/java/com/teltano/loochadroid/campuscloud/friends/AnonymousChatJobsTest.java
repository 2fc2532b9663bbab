/*
 * Runs an anonymous-chat match end to end against a CampusServer created in signUp and passed to
 * Jobs.stop after each test. The test first sets up three members: Ann, a same-gender device
 * member and an other-gender one, who writes to her. It then signs Ann in and walks her through
 * the hi-classmates tab, the skip screen and two questions, and taps find. It checks three things:
 * the started chat names the other-gender member, his earlier line shows after a sync, and her
 * reply is readable with his credentials. The helpers pick and endAnimations let the question
 * screens be answered and settle without drawn frames.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.cachebean.MediaResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import campusserver.CampusServer;

/** Anonymous chat, Ann signed in: finding from hi classmate -> anonymous matches her with a device's anonymous member of the other gender. */
@RunWith(RobolectricTestRunner.class)
public class AnonymousChatJobsTest {

    static final String ANN = "13900000071";

    /**
     * Set before each test in signUp and handed to Jobs.stop after it; the test reaches the server
     * only through Jobs calls.
     */
    private CampusServer standIn;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void findOpensAChatWithAMemberOfTheOtherGender() throws Exception {
        String ann = Jobs.register("Ann", ANN); // gender 2
        Jobs.call("POST", "/autoreg?server_did=D71&gender=2", null, "{\"password\":\"devpw\"}"); // her own gender: not matched
        // The regex keeps only the digits of the reply's "response" field; a reply holding
        // "response":"123" gives "123", the id the find must return. Without that field the whole
        // reply stays and the later assertEquals fails.
        String other = Jobs.call("POST", "/autoreg?server_did=D72&gender=1", null, "{\"password\":\"" + Jobs.PASSWORD + "\"}")
                .replaceAll(".*\"response\":\"(\\d+)\".*", "$1");
        // The other member wrote to her before (as a device's member signs in: 10_ and its device).
        Jobs.call("POST", "/" + other + "/gossip/chat/" + ann, "10_D72", "{\"attach\":{\"type\":1,\"m\":\"Still awake?\"}}");
        ActNewMain main = Jobs.signIn(ANN);
        main.findViewById(R.id.id_tab_hi_classmates).performClick();
        // The enter button is looked up only after runUntil sees it, since the tab fills in later;
        // clicking it earlier would dereference null.
        Jobs.runUntil(() -> main.findViewById(R.id.id_anonychat_enter) != null);
        main.findViewById(R.id.id_anonychat_enter).performClick();
        // Robolectric records started activities without launching them, so the click's intent is
        // taken with Jobs.next and brought up with Jobs.start.
        Activity anonymous = Jobs.start(Jobs.next(ActAnonymousMain.class));
        Jobs.runUntil(() -> anonymous.findViewById(R.id.id_store_skip).getVisibility() == View.VISIBLE);
        anonymous.findViewById(R.id.id_store_skip).performClick();
        // Two questions before the find: one option each.
        Jobs.runUntil(() -> Jobs.texts(anonymous).contains("Where would you rather spend a free afternoon?"));
        pick(anonymous, "Playground");
        // endAnimations always returns true, so it sits in the condition only for its effect:
        // every poll ends any animation begun since the last one, before the question text is
        // checked.
        Jobs.runUntil(() -> endAnimations(anonymous.getWindow().getDecorView()) && Jobs.texts(anonymous).contains("Which kind of film do you like best?"));
        pick(anonymous, "Comedy");
        Jobs.runUntil(() -> endAnimations(anonymous.getWindow().getDecorView())
                && Jobs.seen(anonymous.findViewById(R.id.id_find_her)));
        Jobs.tap(anonymous.findViewById(R.id.id_find_her));
        // peekNextStartedActivity leaves the intent queued, so Jobs.next on the following line can
        // still take it.
        Jobs.runUntil(() -> Shadows.shadowOf(anonymous).peekNextStartedActivity() != null);
        Intent chat = Jobs.next(ActAnonymousChat.class);
        // The chat_friend extra carries the matched member's id in its url; it must be the
        // gender-1 member, not the D71 one.
        assertEquals(other, ((MediaResource) chat.getSerializableExtra("chat_friend")).url);
        Activity talk = Jobs.start(chat);
        // The data sync brings the chats kept for her: the talk shows the member's words.
        Jobs.sync();
        Jobs.runUntil(() -> Jobs.texts(talk).contains(": Still awake?\n"));
        // Her answer, sent from the talk, is kept for the member.
        ((android.widget.EditText) talk.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("Yes, studying");
        Jobs.tap(talk.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        // Sending is not immediate, so this polls his chat list with his 10_D72 credentials until
        // her line appears.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + other + "/gossip/chat", "10_D72", null).contains("\"m\":\"Yes, studying\""));
    }

    /** Clicks the option that shows the text (its text sits inside the option's view). */
    private static void pick(Activity activity, String text) {
        // The text must be on screen; a missing option gives null and the loop below throws.
        View option = Jobs.find(activity.getWindow().getDecorView(), text);
        // The found view is the inner text, so the climb goes up parents to the first one that has
        // a click listener.
        while (!option.hasOnClickListeners()) {
            option = (View) option.getParent();
        }
        Jobs.tap(option);
    }

    /** Ends the view animations under the view as their last frames would (Robolectric draws no frames); always true. */
    private static boolean endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded()) {
            // The first getTransformation starts the animation at the current animation clock; the
            // second, past its duration hint, applies its last frame and ends it. For a 300 ms
            // hint at 1000, that is 1301.
            long now = AnimationUtils.currentAnimationTimeMillis();
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
        }
        // For a plain View the instanceof test fails at once, so leaves end the recursion through
        // the loop condition itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
        return true;
    }
}
