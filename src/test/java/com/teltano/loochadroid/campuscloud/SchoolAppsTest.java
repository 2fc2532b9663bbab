/*
 * Drives the school app centre and the game centre of a signed-in user against a CampusServer
 * whose data lists both kinds of application. The test opens the app centre from the main screen's
 * menu item and checks which rows show and how dark the Open label is. It opens one app's web page
 * and checks its size and URL, then moves to the mine tab's game centre, its strip of light games
 * and its search. Each screen is reached by tapping and then starting the intent the tap produced,
 * in the order the app starts them.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusAppInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGameCenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import campusserver.CampusServer;

/** The school app center from the main screen's + popup, an app's page, and the game center from the mine tab, on the stand-in data file's "applications". */
@RunWith(RobolectricTestRunner.class)
public class SchoolAppsTest {

    /**
     * The mobile used both to register the user and to sign in.
     */
    private static final String MOBILE = "13900002402";

    private CampusServer standIn;
    private ActNewMain main;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        // The server starts before registration, since register and signIn both talk to it.
        standIn = Jobs.standIn(null);
        Jobs.register("Ugo", MOBILE);
        main = Jobs.signIn(MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void schoolAppsAndGameCenterListTheOperatorsApps() throws Exception {
        // The menu handler is called directly with the app-centre item id instead of opening the +
        // popup.
        main.onMenuItemSelected2(R.id.id_xiaoyuanyingyong);
        Activity apps = Jobs.start(Jobs.next(ActCampusAppInfos.class));
        // The ": <name>\n" form matches a whole text line in Jobs.texts, so a longer name that
        // merely contains these words does not satisfy it.
        Jobs.runUntil(() -> Jobs.texts(apps).contains(": Library seats\n") && Jobs.texts(apps).contains(": Bus times\n"));
        // The app centre must not list the game and must not show its no-data text.
        assertTrue(!Jobs.texts(apps).contains("Block tower") && !Jobs.texts(apps).contains(apps.getString(R.string.str_loocha_load_no_data)));
        // Its Open app reads on the row (no pale tint on white).
        int word = ((TextView) Jobs.find(apps.getWindow().getDecorView(), apps.getString(R.string.open_app))).getCurrentTextColor();
        // The sum of the three channels must stay below 600, an average under 200 per channel. For
        // example, white (765) fails and black (0) passes.
        assertTrue(Color.red(word) + Color.green(word) + Color.blue(word) < 3 * 200);
        // An app opens its page.
        Jobs.tap(Jobs.find(apps.getWindow().getDecorView(), apps.getString(R.string.open_app)));
        // The Open tap starts ActWebView, which is then started to lay out its WebView.
        Activity page = Jobs.start(Jobs.next(ActWebView.class));
        WebView web = (WebView) page.findViewById(R.id.webview_body);
        // Under Robolectric a WebView keeps no frame (its stand-in provider's setFrame), so the room that the page gives it is its measure.
        assertTrue(web.isShown() && web.getMeasuredHeight() > 300);
        // The page loads the server's web URL plus /download/Campus.json.
        assertEquals(LoochaSettings.getWebServerUrl() + "/download/Campus.json", Shadows.shadowOf(web).getLastLoadedUrl());
        // The game center, on the mine tab, lists the games of the same answer.
        Thread.sleep(600);
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_mine_game_center));
        Activity games = Jobs.start(Jobs.next(ActCampusGameCenter.class));
        Jobs.runUntil(() -> Jobs.texts(games).contains(": Block tower\n"));
        // Its strip above the list shows the light games (type 3); a tap opens the app's own screen that it names and is named after.
        Jobs.runUntil(() -> Jobs.texts(games).contains(": Love area\n"));
        // The label's parent is tapped, because the label itself does not take the click.
        Jobs.tap((View) Jobs.find(games.getWindow().getDecorView(), "Love area").getParent());
        Activity game = Jobs.start(Jobs.next(ActCampusLoveArea.class));
        // The started screen shows its own love-area message as a whole line.
        assertTrue(Jobs.texts(game).contains(": " + game.getString(R.string.message_love_area) + "\n"));
        // Its search by name opens the people search.
        Jobs.tap(games.findViewById(R.id.id_search_by_name_tag));
        // Only checks that the search screen was started; it is never brought up.
        Jobs.next(ActSearchFriend.class);
    }
}
