/*
 * Declares a MessageView that shows recommended users; it takes an ArrayList rather than any List
 * of UserNearBy.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.view.MessageView;

import java.util.ArrayList;

public interface NearbyUsersView extends MessageView {
	void showRecommendedUsers(ArrayList<UserNearBy> users);
}
