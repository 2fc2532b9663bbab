/*
 * Declares a ComponentView for credit and level display. It shows credit info from a ProfileCache,
 * a level change between two FriendCache values, StudentRealtimeInfo and a CreditManage level-up,
 * and it returns a LevelUpDialog. It also toggles loading, empty, enabled and clickable states.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.mvp.view.ComponentView;

public interface LevelView2 extends ComponentView {

    void showCreditInfo(ProfileCache profile);

    void showLevelChange(FriendCache friend, FriendCache myself);

    void showText(String text, String unrequire);

    LevelUpDialog getLevelUpDialog();

    void showRealtime(StudentRealtimeInfo info);

    void setLevelUp(CreditManage info);

    void setViewEnabled(boolean enabled);

    void showEmpty2();

    /**
     * Paired here with hideLoading6; ComplainView and RouteView declare showLoading with
     * hideLoading4 and hideLoading5.
     */
    void showLoading();

    void hideLoading6();

    void hideEmpty();

    void setLevel(String level);

    void setUnrequire(String unrequire);

    void setViewClickable(boolean clickable);

}
