/*
 * Item presenter contract over a ContentView for a sortable list. It shows a FriendCache card with
 * a first flag and a distance, and adds or removes VisitorCache messages. It gets and sets a
 * LocationInfo filter, and takes results as a SortOrder or an int location type.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.mvp.view.ContentView;

public interface SortPresenter<V extends ContentView> extends ItemPresenter<V> {

    public void showCard(FriendCache friendCache, boolean isFirst, int distance);
    public void addMessage(VisitorCache visitor);
    public void removeMessage(VisitorCache visitor);
    public void setFilter(LocationInfo filter);
    public LocationInfo getFilter();
    public void onResult(SortOrder order);
    public void onResult(int locationType);

    /**
     * Each order keeps a string code in its private label field: NEWEST is "1", NEAREST "2" and
     * MOST_POPULAR "3".
     */
    public enum SortOrder {
        NEWEST("1"), NEAREST("2"), MOST_POPULAR("3");
        private String label;
        private SortOrder(String type) {
            this.label = type;
        }
    }
}
