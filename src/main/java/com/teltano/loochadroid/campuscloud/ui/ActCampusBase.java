/*
 * Base activity that applies window transition animations on entry, back and finish. Subclasses
 * can replace or switch off those animations through the has/get hooks. While alive, it finishes
 * itself when the package-specific ExitApplication broadcast arrives, using a receiver registered
 * in onCreate and unregistered in onDestroy. Each resume restarts the download manager and
 * refreshes contacts.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.service.ContactsRefreshObserver;
import com.teltano.loochadroid.http.download.DownloadManager4;

public class ActCampusBase extends LegacyBaseActivity {

    protected static String TAG = ActCampusBase.class.getSimpleName();

    private BroadcastReceiver exitReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default pair first; applyEnterAnimation below then applies whatever the
        // overridable hooks return, so a subclass's choice wins.
        overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);

        if(exitReceiver == null){
            exitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            // The action is "<package>.ExitApplication", so a sender must build the same string
            // from the same package name.
            IntentFilter intent = new IntentFilter();
            String packageName = getApplicationContext().getPackageName();
            intent.addAction(packageName + ".ExitApplication");
            registerReceiver(exitReceiver, intent);
        }

        applyEnterAnimation();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        if(exitReceiver != null){
            unregisterReceiver(exitReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager4.getInstance().resume();
        ContactsRefreshObserver.refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitAnimation();
    }

    @Override
    public void finish() {
        // Activity's default back handling ends in finish, so a back press can apply the exit pair
        // both here and in onBackPressed.
        super.finish();
        applyExitAnimation();
    }

    private void applyEnterAnimation() {
        if (hasEnterAnimation()) {
            int[] ids = getEnterAnimations();
            // Index 0 is the incoming animation and index 1 the outgoing one; overriding arrays
            // need at least two entries.
            overridePendingTransition(ids[0], ids[1]);
        }
    }

    private void applyExitAnimation() {
        if (hasExitAnimation()) {
            int[] ids = getExitAnimations();
            overridePendingTransition(ids[0], ids[1]);
        }
    }

    protected boolean hasEnterAnimation() {
        return true;
    }

    protected int[] getEnterAnimations() {
        return new int[] { R.anim.anim_window_in, R.anim.anim_window_out };
    }

    protected boolean hasExitAnimation() {
        return true;
    }

    protected int[] getExitAnimations() {
        return new int[] { R.anim.anim_window_close_in, R.anim.anim_window_close_out };
    }

}
