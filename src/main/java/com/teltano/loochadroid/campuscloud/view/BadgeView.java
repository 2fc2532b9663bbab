/*
 * Declares a MessageView that adds one setter for an integer badge count.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface BadgeView extends MessageView{
    void setBadgeCount(int count);
}
