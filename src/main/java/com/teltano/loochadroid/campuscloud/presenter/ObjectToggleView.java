package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface ObjectToggleView<V extends ContentView> extends ItemPresenter<V>{
    /**
     * Sets the value for the item at that index.
     */
    void onItemClick(int id, Object object);
    void setZoneMode(boolean value);
    boolean isEmpty2();
    /**
     * True while a further page is being loaded, so the view keeps its loading footer.
     */
    boolean isLoading();
}
