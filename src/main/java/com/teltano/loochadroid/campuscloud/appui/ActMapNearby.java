/*
 * Shows the nearby-classmates home screen as a variant of ActNewMain. onRetry builds a
 * MainPageLittleFriendView as the body, attaches its presenter under this screen's presenter, and
 * marks the hi-classmates foot tab as the selected one. Picking any other foot tab hands control
 * back to ActNewMain and finishes this screen. Back presses go through two steps: first a
 * foot-bar-show notification, then an exit confirmation dialog.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageLittleFriendView;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActMapNearby extends ActNewMain {
    /**
     * Set only in onRetry; onTabChanged relies on onRetry having run first.
     */
    MainPageLittleFriendView friendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is hidden here; onRetry later shows the title menu and passes it to the
        // friend view.
        hideCustomTitleBar();
    }

    @Override
    protected void onRetry() {
        showTitleMenu();
        setHeadBackgroundColor(getResources().getColor(R.color.bg_home_title_item_hi_classmates));
        friendView = new MainPageLittleFriendView(this);
        setBody((View) friendView);
        friendView.setTitleMenu(getTitleMenu());
        // Runs after setTitleMenu and before onShow, so the friend view's presenter is attached
        // under the screen presenter by the time the view is shown.
        getPresenter().addSubPresenter(friendView.getPresenter());
        friendView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // The music selection is used once, then removed from the intent so a later onRetry on
        // the same intent does not pick it again.
        if (intent.hasExtra("selection_music")) {
            int selectMusicIndex = intent.getIntExtra("selection_music", 0);
            friendView.setTab(selectMusicIndex);
            intent.removeExtra("selection_music");
        }
        friendView.onShow();
        // onCheckedChanged compares taps against selectedTabId, so a tap on this tab is ignored.
        selectedTabId = R.id.id_tab_hi_classmates;
        currentTabIndex = 2;
        ((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_hi_classmates_animator)).setNeedAnimation(false);
        ((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_hi_classmates_animator)).setChecked(true);
        ((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_chat_animator)).setNeedUpdateUI(false);
        ((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_school_animator)).setNeedUpdateUI(false);
        ((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_my_animator)).setNeedUpdateUI(false);

    }

    @Override
    public void onTabChanged(int index) {
        friendView.setTab(index);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int tab) {
        // Picking the tab already shown does nothing. Any other tab starts ActNewMain at that
        // tab's position in tabOrder, and this screen finishes.
        if (tab != selectedTabId) {
            Intent intent = new Intent(this, ActNewMain.class);
            // tabOrder.indexOf turns the radio id into a position. For example, the third id in
            // tabOrder gives tab_index 2, and an id not in tabOrder gives -1.
            intent.putExtra("tab_index", tabOrder.indexOf(tab));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean allowsClick(int tabIndex) {
        // Every tab index is clickable on this screen.
        return true;
    }

    /**
     * Title and body both get zero padding in both entries.
     */
    protected int[] getTitlePadding() {
        return new int[]{0, 0};
    }

    protected int[] getBodyPadding() {
        return new int[]{0, 0};
    }

    @Override
    public void onBackPressed() {
        // The first back press within two seconds only sends URI_CUSTOMER_FOOT_BAR_SHOW. A second
        // press inside that window, or any press while the foot bar is shown, asks before exiting.
        if (!isCustomFootBarShown() && backPressCount < 1) {
            getContentResolver().notifyChange(ProviderUris.URI_CUSTOMER_FOOT_BAR_SHOW, null);
            backPressCount++;
            // Resets the counter after 2000 ms, so the exit dialog opens only if the second press
            // lands inside that window.
            footTabGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        } else {
            new CustomDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.sure_to_exit_app)
                    .setPositiveButton(R.string.sure_to_exit_app_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On a confirmed exit, jumps are disabled in CampusActivityManager,
                            // show2 runs on the presenter, and result code 100 goes back to the
                            // caller before the screen finishes.
                            CampusActivityManager.setJumpEnabled(false);
                            getPresenter().show2();
                            setResult(100);
                            finish();
                        }
                    }).setNegativeButton(R.string.sure_to_exit_app_cancel, null).create().show();
        }
    }
}
