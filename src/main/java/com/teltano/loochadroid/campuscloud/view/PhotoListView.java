/*
 * Declares a MessageView for photo lists. It shows PhotoSimpleInfo lists with a load-more flag,
 * handles retry, takes scroll dimensions, and has a detail call of seven ints and one String.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface PhotoListView extends MessageView{
    void showPhotoSimple(List<PhotoSimpleInfo> list, boolean isLoadMore);
    void onRetry();
    void showScroll(int width, int height);
    void showPhotoDetail(int width, int index, int offset, int erase_ad, int user_id, int width2, String text, int state);
}
