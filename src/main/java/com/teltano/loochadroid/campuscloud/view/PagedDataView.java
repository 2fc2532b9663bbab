/*
 * Adds reset, direct data access, the last item's string id and an id lookup to GenericView.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.GenericView;

public interface PagedDataView<E> extends GenericView<E> {

    public void reset();

    public E getData();

    public String getLastItemId();

    public boolean containsItem(String id);
}
