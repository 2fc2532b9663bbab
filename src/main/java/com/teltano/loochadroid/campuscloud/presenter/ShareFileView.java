package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;

/**
 * 分享文件接口
 */
public interface ShareFileView<V extends ContentView> extends ItemPresenter <V>{
    void showFileName(String name);

    /**
     * Same parameters as CampusFeedView.addItem.
     */
    void addFile(MediaResource mediaResource,String path, ArrayList<Object> arrayList,boolean show);

}
