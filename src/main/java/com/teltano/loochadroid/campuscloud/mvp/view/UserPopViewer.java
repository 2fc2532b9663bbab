/*
 * Declares the pop shown for a nearby user; UserPopPresenterImpl fills it with the friend state,
 * the buzz state and the small bubble's text, and asks it to show a user.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.mvp.view.MessageView;

/**
 * Pop over the nearby map that shows one user with the hi, buzz and detail actions.
 */
public interface UserPopViewer extends MessageView {
    void showUserNearBy(UserNearBy userNearBy);

    /**
     * openSimplePop calls this right before showUserNearBy.
     */
    void cancelPendingLayout();

    void setChallengeInfo(String content, boolean canChallenge, PMAppInfo appInfo);

    /**
     * Shows the small bubble with the given text next to the anchor.
     */
    void setSimpleMessage(String textStr);

    /**
     * Bit 1 and bit 2 of buzzFlags are the two buzz choices.
     */
    void setBuzzState(boolean buzzing, int buzzFlags);

    /**
     * True when the user is already a friend, as read from FriendProcessor2 in loadUser.
     */
    void setHiInterface(boolean isFriend);
}
