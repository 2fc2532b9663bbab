/*
 * Declares a GenericView whose data type is a list of UserNearBy. It also shows users and
 * MessageNearBy messages, each with a clear flag, and accepts a list of VisitorCache visitors.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.model.server.MessageNearBy;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface NearbyView extends GenericView<List<UserNearBy>>{

    public void showUsers(List<UserNearBy> users, boolean clear);
    public void showMessages(List<MessageNearBy> messages, boolean clear);
    public void setCacheVisitors(List<VisitorCache> vistors);
}
