/*
 * Shows TopicMessageCache lists, loading a page from a query string, a direction and a scroll
 * flag, with settable empty-state text.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface ItemListView extends GenericView<List<TopicMessageCache>> {

    public void showItemsPage(String query, int direction, boolean scroll);

    public void setEmptyText(String empty);

}
