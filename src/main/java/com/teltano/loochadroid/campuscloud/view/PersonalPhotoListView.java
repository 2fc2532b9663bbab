/*
 * Declares a GenericView whose data type is a list of CachePersonalPhoto. It also shows
 * CachePhotoTag items, sets the count, gender and move bar, refreshes, and returns the photos as
 * an ArrayList.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.mvp.view.GenericView;

import java.util.ArrayList;
import java.util.List;

public interface PersonalPhotoListView extends GenericView<List<CachePersonalPhoto>>{
    public void showPhotoItems(List<CachePhotoTag> tags);
    public void onRefresh();

    void setCount(int count);

    ArrayList<CachePersonalPhoto> getPersonalPhotos();

    void setGender(int gender);

    void setMoveBar(int color);
}
