/*
 * Checks the game center's record for a game and the score charts it opens, first for all players
 * and then for friends only. Setup writes a copy of the data file with the game's time set to now,
 * starts the server on it, registers Uma, Ola and Pia, makes Uma and Ola friends by having each
 * search for the other, and signs Uma in. The single test walks from the "my" tab to the game
 * center and then to the charts.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActGameScoreChartsCluster;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGameCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** A game's score charts from the game center, on the stand-in data file's "gameScores": all players, then the friends. */
@RunWith(RobolectricTestRunner.class)
public class GameScoreChartsTest {

    /**
     * Each number is also that user's credential in Jobs.call.
     */
    private static final String UMA = "13900002472";
    private static final String OLA = "13900002473";

    private CampusServer standIn;
    private ActNewMain main;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        // Block tower came out today (the data file's game is years old).
        java.io.File content = java.io.File.createTempFile("content", ".json");
        content.deleteOnExit();
        // String.replace needs an exact textual match, including the single space after the colon;
        // without one the time stays old and the "new" label check fails.
        java.nio.file.Files.writeString(content.toPath(), java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/content.json"))
                .replace("\"time\": \"1700000003000\"", "\"time\": \"" + System.currentTimeMillis() + "\""));
        standIn = Jobs.standIn(content);
        String uma = Jobs.register("Uma", UMA);
        String ola = Jobs.register("Ola", OLA);
        // Pia is registered but never made a friend, so she should appear only on the all-players
        // chart.
        Jobs.register("Pia", "13900002474");
        // Friendship needs a request in each direction, each sent with its sender's credential.
        Jobs.call("POST", "/" + uma + "/friend/search/" + ola, UMA, null);
        Jobs.call("POST", "/" + ola + "/friend/search/" + uma, OLA, null);
        main = Jobs.signIn(UMA);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void theGameCentersRecordOpensTheChartsOfAllAndOfFriends() throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_mine_game_center));
        Activity games = Jobs.start(Jobs.next(ActCampusGameCenter.class));
        // The game's record: the top score, named.
        Jobs.runUntil(() -> Jobs.texts(games).contains(": Block tower\n") && Jobs.texts(games).contains(": 1200\n"));
        assertTrue(Jobs.texts(games), Jobs.texts(games).contains(": " + games.getString(R.string.game_top_score) + "\n   TextView: 1200\n"));
        // A game out for less than ten days says that it is new, beside its name.
        assertTrue(Jobs.texts(games), Jobs.texts(games).contains(": Block tower\n   TextView: " + games.getString(R.string.str_new_user_space_message) + "\n"));
        // The tap goes to the id_highest_record ancestor of the "1200" text, not to the text view
        // itself.
        View record = Jobs.find(games.getWindow().getDecorView(), "1200");
        while (record.getId() != R.id.id_highest_record) {
            record = (View) record.getParent();
        }
        Jobs.tap(record);
        Activity charts = Jobs.start(Jobs.next(ActGameScoreChartsCluster.class));
        // (?s) lets .* cross line breaks; the pattern enforces descending order: Ola 1200, Uma
        // 880, Pia 650.
        Jobs.runUntil(() -> Jobs.texts(charts).matches("(?s).*: Ola\n.*: 1200\n.*: Uma\n.*: 880\n.*: Pia\n.*: 650\n.*"));
        Jobs.tap(charts.findViewById(R.id.id_friend_charts));
        // The friends chart keeps the signed-in user, Uma, beside her friend Ola and drops Pia.
        Jobs.runUntil(() -> Jobs.texts(charts).matches("(?s).*: Ola\n.*: 1200\n.*: Uma\n.*: 880\n.*") && !Jobs.texts(charts).contains("Pia"));
    }
}
