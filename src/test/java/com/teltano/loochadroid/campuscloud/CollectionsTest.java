/*
 * Checks that jigsaw pieces handed to a user reach her in two ways: through the chat tab's notices
 * into ActCampusCollection, and through her space's Collection page. signUp reads the server's
 * content.json and adds a pieceHandouts list for this test's mobile. It writes the result to a
 * temp file, starts the CampusServer on that copy and registers the user. The test then signs in,
 * syncs and follows the notice to the collection, and checks the server's piece list. listIn finds
 * the collection's list in the view tree, and clickable finds the tap target for a matched text.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCollection;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import campusserver.CampusServer;

/**
 * The jigsaw collection against the server stand-in: the operators hand the user two pieces of
 * one jigsaw (the test's own data file), the notices tell of them, and the collection shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    /**
     * Both handouts name this mobile, so the pieces go to the user registered with it.
     */
    private static final String MOBILE = "13900000031";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        ObjectMapper json = new ObjectMapper();
        @SuppressWarnings("unchecked")
        Map<String, Object> content = json.readValue(new File("stubs/server/content.json"), Map.class);
        // Two handouts for graph 9601, at positions 0 and 3.
        content.put("pieceHandouts", Arrays.asList(Map.of("mobile", MOBILE, "graph_id", "9601", "position", "0"),
                Map.of("mobile", MOBILE, "graph_id", "9601", "position", "3")));
        File file = File.createTempFile("content", ".json");
        // The copy is removed when the JVM exits.
        file.deleteOnExit();
        json.writeValue(file, content);
        // The server must be started on the edited copy before register, so the handouts apply to
        // this sign-up.
        standIn = standIn(file);
        userId = register("Zoe", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void handedPiecesShowInTheCollectionFromTheirNotice() throws Exception {
        ActNewMain main = signIn(MOBILE);
        // sync runs before the chat tab opens, so the notices conversation has arrived.
        sync();
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        // The chat tab's notices conversation tells of the pieces; its notice opens the collection.
        runUntil(() -> find(main.getWindow().getDecorView(), ":Collection") != null);
        Jobs.tap(clickable(find(main.getWindow().getDecorView(), ":Collection")));
        Activity notices = start(next(ActCampusGroupNotice.class));
        // The notices list; its first row is the notice of the pieces.
        ListView list = (ListView) notices.findViewById(R.id.id_loocha_base_list);
        runUntil(() -> texts(notices).contains("Campus gate"));
        Jobs.tap(list.getChildAt(0));
        Activity collection = start(next(ActCampusCollection.class));
        ListView jigsaws = listIn(collection.getWindow().getDecorView());
        // getCount includes header and footer rows; taking them away leaves the jigsaw rows, which
        // must be one: graph 9601, holding both pieces.
        runUntil(() -> jigsaws.getCount() - jigsaws.getHeaderViewsCount() - jigsaws.getFooterViewsCount() == 1
                && Jobs.seen(jigsaws.findViewById(R.id.id_campus_jigsawview)));
        // Loaded, its spinner is gone.
        assertFalse(Jobs.seen(collection.findViewById(R.id.id_campus_loading_area)));
        // Its pieces: the two handed out.
        String held = call("GET", "/" + userId + "/campus/piece/" + userId, MOBILE, null);
        // The failure message shows the server's whole answer.
        assertTrue(held, held.contains("\"position\":\"0\"") && held.contains("\"position\":\"3\""));
        // Her space's "Collection" (Me -> My home) opens the collection's page, which tells the same.
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        // Lets the My tab settle before its space button is tapped.
        idle(1000);
        Jobs.tap(main.findViewById(R.id.id_my_space));
        Activity space = start(next(ActUserSpace.class));
        Jobs.tap(space.findViewById(R.id.id_space_control_collection));
        Activity page = start(next(ActCampusPkRuleLink.class));
        // The URL the page's WebView loaded last.
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.id_ranking_web_linked)).getLastLoadedUrl();
        // The page body is fetched over HTTP and read as UTF-8; it must tell of 2 of the 4 pieces
        // of Campus gate.
        assertTrue(url, new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("Campus gate: 2 of 4 pieces"));
    }

    /** The first list in the view's tree. */
    private static ListView listIn(View view) {
        // Depth-first search. A ListView is returned as it is; otherwise its children are searched
        // in order, and the first ListView found wins; null if there is none. The loop stops at a
        // ListView, so lists inside one are never searched.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The view, or the nearest of its parents, that takes clicks. */
    private static View clickable(View view) {
        // Climbs to the first view with a click listener; the given view must have such an
        // ancestor.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
