/*
 * Declares a MessageView for personal photos. It shows single photos, photo lists, tag lists, name
 * and account, notes and edit info. It also sets the current, selected and tab indexes, the photo
 * count and loading. onRetry returns a ViewPager, and showPhotos takes a flag marking calls that
 * come from a refresh.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.support.v4.view.ViewPager;

import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.mvp.view.MessageView;

import java.util.ArrayList;
import java.util.List;

public interface PersonalPhotoView extends MessageView{
    public void showPersonalPhoto(CachePersonalPhoto photo);
    /**
     * Takes nineteen positional parameters: seventeen ints and two Strings. Many ints sit side by
     * side, so swapped arguments still compile, and every caller must follow the declared order
     * exactly.
     */
    public void showEditInfo(int user_id,int tag,
                             int width1,int height1,int start1,
                             int width2,int width3,int width4,
                             int music_cid,int erase_ad,int take_watermark,int selected,
                             int start_rotate,
                             int width5,
                             int start_transform,
                             int width6,
                             String note,
                             String account,
                             int selected_tag
                             );
    public void showPhotoAt(int index,CachePhotoTag tag,boolean eraseAd);
    public void showPhoto(CachePhotoTag tag,boolean eraseAd);
    public void showNameAndId(String name,String account);
    public void showPhotos(ArrayList<CachePersonalPhoto> photos,boolean fromRefresh);
    public void showPhotoList(List<CachePhotoTag> tags,int selectedIndex,int selectedTabId);
    public void setLoading(boolean show);
    public void showNote(String note);
    public void setCurrentIndex(int currentIndex);
    public void setTabIndex(int color);
    public void setSelectedIndex(int selectedIndex);
    public void setPhotoCount(int count);
    public ViewPager onRetry();
    public void isLoggedIn();
}
