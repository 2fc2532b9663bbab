package com.teltano.loochadroid.campuscloud.presenter;

import android.view.View;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.PersonalPhotoListView;

/**
 * 可被选中的列表
 */
public interface ClickableListView<V extends PersonalPhotoListView> extends View.OnClickListener, ItemPresenter<V> {
    void onRefresh();

    /**
     * 选中某条
     */
    void selectItem(int position);

    /**
     * Items are removed by photo id, not by position.
     */
    void removeItem(long photoId);

    /**
     * 该条是否可以选中
     */
    boolean isSelectable(int position);

    /**
     * 该条是否可用
     */
    boolean isEnabledAt(int position);

    int getSelectedCount();

    /**
     * Checks whether the item at the given position corresponds to the path.
     */
    boolean isItemMatch(String path, int position);

    void clearSelection();
}
