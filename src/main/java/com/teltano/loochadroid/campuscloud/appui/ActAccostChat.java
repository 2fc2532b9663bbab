package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.campuscloud.mvp.presenter.IPersonalChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AccostChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IAccostChatView;
import com.teltano.mvp.presenter.IPresenter;

/**
 * Chat screen that reuses the personal chat layout and flow but runs on an accost-chat presenter.
 */
public class ActAccostChat extends ActPersonalChat implements IAccostChatView {
    @Override
    protected IPresenter createPresenter() {
        // Both factory hooks return the same kind of presenter, so the screen's main presenter is
        // always an AccostChatPresenter.
        return createChatPresenter();
    }

    @Override
    protected IPersonalChatPresenter createChatPresenter() {
        return new AccostChatPresenter();
    }
}
