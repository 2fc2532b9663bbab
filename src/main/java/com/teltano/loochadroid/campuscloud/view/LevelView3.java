/*
 * Message view for a level screen: it shows a StudentRealtimeInfo and a ProfileCache, sets level
 * text and title, takes CreditManage data for the level-up part with separate clickable and
 * enabled flags, and can begin a left switch.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.mvp.view.MessageView;

public interface LevelView3 extends MessageView {

    public void showRealtimeInfo(StudentRealtimeInfo studentRealtimeInfo);

    public void showLevelInfo(ProfileCache profileCache);

    public void beginLeftSwitch();

    public void setLevel(String txt);

    public void setLevelTitle(String txt);

    public void setLevelUp(CreditManage creditManage);

    public void setLevelUpClickable(boolean clickable);

    public void setLevelupEnabled(boolean enabled);

}
