/*
 * Seeds crush relations on the server before Ann signs in, then walks her from the My tab to her
 * own space and its crush page, checking each of the page's three tabs. Ann has a one-sided crush
 * on Carl and a mutual one with Bob, and Dan has a crush on Ann that stays locked until she pays
 * for it. The test ends by checking the pay dialog's price, the name that unlocking shows, and her
 * remaining credits on the server.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.teltano.loochadroid.campuscloud.CreditStoreTest;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** Secret crushes, Ann signed in: her crush page, opened from her own space, lists whom she cares for, one-sided or mutual, and on its Unlocked tab who cares for her; a locked one she unlocks for credits. */
@RunWith(RobolectricTestRunner.class)
public class SecretCrushJobsTest {

    /**
     * Her mobile number, used to sign in and as the caller of her requests.
     */
    static final String ANN = "13900000051";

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
    public void crushPageListsHerCrushes() throws Exception {
        String ann = Jobs.register("Ann", ANN);
        String bob = Jobs.register("Bob", "13900000052");
        // Ann's crushes on Bob and Carl, posted as Ann.
        Jobs.call("POST", "/" + ann + "/campus/relation/" + bob, ANN, null);
        Jobs.call("POST", "/" + ann + "/campus/relation/" + Jobs.register("Carl", "13900000053"), ANN, null);
        // Bob cares for her too.
        Jobs.call("POST", "/" + bob + "/campus/relation/" + ann, "13900000052", null);
        // Dan cares for her alone: locked until she unlocks it.
        Jobs.call("POST", "/" + Jobs.register("Dan", "13900000054") + "/campus/relation/" + ann, "13900000054", null);
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        // Waits for the My tab's space entry to show before tapping it.
        Jobs.runUntil(() -> Jobs.seen(main.findViewById(R.id.id_my_space)));
        Jobs.tap(main.findViewById(R.id.id_my_space));
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        Jobs.tap(space.findViewById(R.id.id_space_control_crush));
        Activity crush = Jobs.start(Jobs.next(ActCampusSecretCrush.class));
        Jobs.runUntil(() -> Jobs.texts(crush).contains(": Carl\n"));
        String both = crush.getString(R.string.campus_both_love);
        String single = crush.getString(R.string.campus_single_love);
        // Checks order and status together: Carl's row, with the one-sided label on the next line,
        // comes before Bob's row with the mutual label; (?s) lets .* cross lines.
        assertTrue(Jobs.texts(crush), Jobs.texts(crush).matches("(?s).*: Carl\n[^\n]*: " + single + "\n.*: Bob\n[^\n]*: " + both + "\n.*"));
        // The page's tabs: hers, the unlocked and the locked ones of those who care for her.
        for (String tab : new String[]{"My crushes", "Unlocked", "Locked"}) {
            assertTrue(Jobs.texts(crush), Jobs.texts(crush).contains("RadioButton: " + tab + "\n"));
        }
        // Unlocked lists Bob, who cares for her, and not Carl.
        Jobs.tap(Jobs.find(crush.getWindow().getDecorView(), "Unlocked"));
        // Unlocked shows Bob, whose crush on her is mutual, and not Carl, whom only she cares for.
        Jobs.runUntil(() -> Jobs.texts(crush).contains(": Bob\n") && !Jobs.texts(crush).contains(": Carl\n"));
        // Locked holds Dan's crush; unlocking it takes the credit rule's 30 of her 60 and names him on Unlocked.
        Jobs.tap(Jobs.find(crush.getWindow().getDecorView(), "Locked"));
        Jobs.runUntil(() -> Jobs.seen(crush.findViewById(R.id.id_unlock)));
        // Its row says what the Unlock button unlocks.
        assertTrue(Jobs.texts(crush), Jobs.texts(crush).contains(": Someone has a secret crush on you\n   TextView: Unlock\n"));
        // CreditStoreTest.payDialog is given the Unlock button and yields the CustomDialog that
        // asks her to pay.
        CustomDialog pay = CreditStoreTest.payDialog(crush.findViewById(R.id.id_unlock));
        // The dialog shows the price as -30.
        assertTrue(Jobs.find(pay.getWindow().getDecorView(), "-30") != null);
        Jobs.tap(pay.getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.runUntil(() -> Jobs.texts(crush).contains(": Dan\n"));
        // 60 less 30 leaves 30 on the server.
        assertTrue(Jobs.call("GET", "/" + ann + "/credit/manage", ANN, null).contains("\"all_credit\":\"30\""));
    }
}
