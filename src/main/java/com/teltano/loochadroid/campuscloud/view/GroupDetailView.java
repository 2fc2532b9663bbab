/*
 * Declares a MessageView for a single group. It shows a Group, a PlainMessageCacheBean as the
 * detail, and a title string.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.PlainMessageCacheBean;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.MessageView;

public interface GroupDetailView extends MessageView {
	void showGroup(Group group);
	void showDetail(PlainMessageCacheBean message);
	void showTitle(String title);
}
