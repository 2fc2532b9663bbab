/*
 * Writes a home place into a user's campus profile through the server, signs in as her, and checks
 * that both her profile screen and her profile card show it. The whole test runs inside try, so
 * Jobs.stop releases standIn even when a check fails.
 */
package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** My profile, opened from the main screen's side pane, shows the home place (province and city) that the user's campus profile holds, as does her profile card. */
@RunWith(RobolectricTestRunner.class)
public class ActCampusMyProfileTest {

    @Test
    public void showsTheHomePlaceOfTheProfile() throws Exception {
        CampusServer standIn = Jobs.standIn(null);
        try {
            String mobile = "13900000004";
            String id = Jobs.register("Dee", mobile);
            // The Java escapes make the string hold backslash-quoted JSON, so inside the request
            // body below it stays one string value, the data field, whose text is the province and
            // city object.
            String home = "{\\\"birth_province_id\\\":10,\\\"birth_province\\\":\\\"Jiangsu\\\",\\\"birth_city_id\\\":101,\\\"birth_city\\\":\\\"Nanjing\\\"}";
            Jobs.call("PUT", "/" + id + "/campus/student", mobile,
                    "{\"name\":\"Dee\",\"gender\":2,\"data_type\":\"1\",\"data\":\"" + home + "\"}");
            ActNewMain main = Jobs.signIn(mobile);
            Jobs.openSidePane(main);
            Jobs.tap(main.findViewById(R.id.id_user_info));
            Activity profile = Jobs.start(Jobs.next(ActCampusMyProfile.class));
            Jobs.scrollTo(profile.findViewById(R.id.id_campus_setting_address));
            // The province and city show joined by a space.
            assertTrue(Jobs.texts(profile).contains("TextView: Jiangsu Nanjing\n"));
            // Its Profile row opens her card: her avatar, and the home place in the row that names it.
            Jobs.scrollTo(profile.findViewById(R.id.id_campus_business_card));
            Jobs.tap(profile.findViewById(R.id.id_campus_business_card));
            Activity card = Jobs.start(Jobs.next(ActCampusProfile.class));
            // Waits for the card's address text to fill, because it arrives after the card opens.
            Jobs.runUntil(() -> ((android.widget.TextView) card.findViewById(R.id.id_loocha_item_address)).length() > 0);
            assertTrue(Jobs.seen(card.findViewById(R.id.id_loocha_item_avatar)));
            Jobs.scrollTo(card.findViewById(R.id.id_loocha_item_address));
            // The same parent means the place sits in the row whose label reads Hometown.
            assertTrue(Jobs.find(card.getWindow().getDecorView(), "Jiangsu Nanjing").getParent()
                    == Jobs.find(card.getWindow().getDecorView(), "Hometown").getParent());
        } finally {
            Jobs.stop(standIn);
        }
    }
}
