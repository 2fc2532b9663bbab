/*
 * Loader-based presenter contract over a CachePersonalPhoto, its PhotoDetail and a list of
 * CachePhotoTag. It sets the photo and detail, loads photo and tags in one call, and selects or
 * removes a tag. It updates a tag's state together with the full tag list, a sum and a sorted
 * flag. It also offers showMorePhotos, buzzFriend and an int onResult callback.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.mvp.view.Presenter;

import java.util.List;

public interface PersonalPhotoView<V extends Presenter> extends LoaderPresenterContract<V>{
    void onResult(int action);
    void updateTagState(long tagId, boolean flagged, List<CachePhotoTag> tags, int sum, boolean sorted);
    void setPhoto(CachePersonalPhoto personalPhoto);
    void selectTag(CachePhotoTag tag);
    void setPhotoDetail(PhotoDetail detail);
    void loadPhotoAndTags();
    void removeTag(CachePhotoTag tag);
    void showMorePhotos();
    void buzzFriend();
    /**
     * Reports whether the photo was opened by id (from a message) rather than from a list cell.
     */
    boolean isFromPm();
}
