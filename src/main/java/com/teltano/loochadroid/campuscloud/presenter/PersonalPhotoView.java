package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.mvp.view.Presenter;

import java.util.List;

public interface PersonalPhotoView<V extends Presenter> extends LoaderPresenterContract<V>{
    void setCount(int count);
    /**
     * The user id, tag list, resource id and clickable flag configure one whole photo list.
     */
    void showPhotos(long userId,boolean showTags,List<CachePhotoTag> tags,int resId,boolean clickable);
    void showPhoto(CachePersonalPhoto photo);
    void showTag(CachePhotoTag tag);
    void showDetail(PhotoDetail detail);
    void clearPhotos();
    void removeTag(CachePhotoTag tag);
    void showEmpty();
    void hideLoading();
    /**
     * Reports whether another page can still be requested.
     */
    boolean hasMore();
}
