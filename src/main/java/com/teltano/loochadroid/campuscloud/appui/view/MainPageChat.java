/*
 * The chat main page, with the conversation list as tab 0 and the friend list as tab 1. The tab
 * titles are built once from the application context and then reused. Its notice-type map gives
 * each tab the numbers that the base class registers with MessageNoticeManager, which decide when
 * setCurrentTab expands that tab again.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.ConversationsControl;

/**
 * 聊天主界面
 * @see MainPageBaseView
 */
public class MainPageChat extends MainPageBaseView {

    public MainPageChat(Context context) {
        super(context);
    }

    @Override
    protected Pair<View, View> createPages() {
        return new Pair<View, View>(new ConversationsControl(getContext()), new FriendListView(getContext()));
    }

    private String[] tabTitles;

    @Override
    public String[] getTabTitles() {
        // Built on first call and cached, so every later call returns the same array.
        if (tabTitles == null) {
            Context context = BaseApplication.getInstance();
            tabTitles = new String[]{context.getString(R.string.str_campus_waterfall_item_pms_label), context.getString(R.string.id_friend)};
        }
        return tabTitles;
    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TAB;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        // Keys are page indexes into pages: page 0 watches six notice types and page 1 watches
        // one.
        SparseArray<int[]> map = new SparseArray<int[]>();
        map.put(0, new int[] { 1, 6, 2, 4, 13, 14 });
        map.put(1, new int[] { 11 });
        return map;
    }

}
