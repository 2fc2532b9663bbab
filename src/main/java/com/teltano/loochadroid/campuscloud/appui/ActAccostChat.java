package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.campuscloud.presenter.CampusFeedView;
import com.teltano.loochadroid.campuscloud.presenter2.BlockUserPresenter;
import com.teltano.loochadroid.campuscloud.view.PMSendView;
import com.teltano.mvp.presenter.ItemPresenter;

/**
 * Chat screen that reuses the personal chat layout and flow but runs on an accost-chat presenter.
 */
public class ActAccostChat extends ActPersonalChat implements PMSendView {
    @Override
    protected ItemPresenter createPresenterBuilder() {
        // Both factory hooks give the one chat presenter, so the screen's main presenter is
        // always the accost-chat presenter.
        return getChatPresenter();
    }

    @Override
    protected CampusFeedView createChatPresenter() {
        return new BlockUserPresenter();
    }
}
