/*
 * Holds the views of up to three entries in parallel arrays, where index 0–2 is the same entry in
 * each array.
 */
package com.teltano.loochadroid.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;

class GroupHotViewHolder {
    public View[] views = new View[3];
    public UserAvatarView[] avatars = new UserAvatarView[3];
    public TextView[] nameViews = new TextView[3];
    public TextView[] timeViews = new TextView[3];

}
