/*
 * Declares what the nearby map page must offer its presenter: the map itself, the full and the
 * small user pops, the tabbed list below, loading and empty states, and the mood dialog. A pop for
 * a user is placed at the x and y given with it.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.appui.view.UserPopView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.mvp.view.MessageView;

import java.util.List;

/**
 * Nearby map page: a map with the user pops over it, and below it the nearby list of the tab
 * shown (0 classmates, 1 groups).
 */
public interface MapViewContract extends MessageView {
    /**
     * The map is ready: the page shows the tab asked for so far.
     */
    void onMapInit();

    CommonMapView getMapView();

    /**
     * Shows the full pop for one user, placed at x and y.
     */
    void showUserPop(UserNearBy userNearBy, int x, int y);

    void hideUserPop();

    /**
     * Moves the small bubble to the user at (x, y) once the old one has been hidden.
     */
    void showUserPopDelayed(UserNearBy userNearBy, int x, int y);

    boolean isSimplePopShowing();

    void hideSimplePop();

    UserPopView getUserPopView();

    void setTab(int tab);

    void onTabRefresh();

    void onTabReselected();

    boolean interceptTabClick(int index);

    void recycleMap();

    /**
     * A null text shows the default one.
     */
    void showLoading(String text);

    void showEmptyState(String text);

    void updateLocation(LocationInfo location);

    /**
     * Gender codes: 0 all, 1 man, 2 woman.
     */
    void setGender(int gender);

    /**
     * Counts notices per tab, using the same tab codes as setTab.
     */
    int getNoticeCount(int tab);

    void onTitleClick();

    /**
     * Fills the list of the groups tab, code 1.
     */
    void setGroupsToList(List<Group> groups);

    void setMoodsValues(List<String> moods);

    void dismissMoodsDialog();

    void onMoodClear();
}
