/*
 * Presenter contract that is also a View.OnClickListener, so the implementer itself can be set as
 * a click listener in the PersonalPhotoListView. Besides selection, it adds refresh, a selected
 * count, path matching at a position, a tag id setter and a wait-for-location call.
 */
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
    void onResult(int offset);

    void setTagId(long tagId);

    /**
     * 该条是否可以选中
     */
    boolean setPhotoType(int type);

    /**
     * 该条是否可用
     */
    boolean setGender2(int gender);

    int getSelectedCount();

    boolean isItemMatch(String path, int position);

    void waitForLocation();
}
