/*
 * The campus main page, with a waterfall feed as tab 0 and a topic control as tab 1. Its
 * notice-type map is empty, so the base class registers no observers for it and the offline loop
 * in animateForward has nothing to disable. Tab selection details are passed to the current page
 * when it implements RollTitle.OnRollTitleItemClickListener. refreshWaterFall lets callers expand
 * the feed page directly.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.campuscloud.ui.view.RollTitle;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.controls.NewTopicControl;
import com.teltano.loochadroid.utils.NetworkUtils;

/**
 * 校园主界面
 * @see MainPageBaseView
 */
public class MainPageCampus extends MainPageBaseView implements TabView.TabDataProvider {
    public MainPageCampus(Context context) {
        super(context);
    }

    @Override
    protected Pair<View, View> createPages() {
        return new Pair<View, View>(new WaterFallView(getContext()), new NewTopicControl(getContext()));
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new CharSequence[]{getContext().getString(R.string.fresh_things), getContext().getString(R.string.classmate_meet)};
    }

    @Override
    public int[] getTabNoticeTypes(int position) {
        // Tab 1 returns two drawable resource ids, and every other position returns an empty
        // array.
        int[] noticeTypes;
        switch (position) {
            case 1:
                noticeTypes = new int[]{R.drawable.ic_roll_title_item_male, R.drawable.ic_roll_title_item_female};
                break;
            case 0:
            default:
                noticeTypes = new int[0];
        }
        return noticeTypes;
    }

    @Override
    public int[] getTabNoticeIds(int position) {
        return new int[0];
    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TAB;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        SparseArray<int[]> map = new SparseArray<int[]>();
        return map;
    }

    @Override
    public CharSequence[][] getTabSubtitles(int position) {
        CharSequence[][] titles = {};
        return titles;
    }

    /**
     * Asks the current page whether it can select the given item. Pages without roll-title support
     * answer false.
     */
    @Override
    public boolean setCount(int position) {
        if (pages.get(currentPage2) instanceof RollTitle.OnRollTitleItemClickListener)
            return ((RollTitle.OnRollTitleItemClickListener) pages.get(currentPage2)).canSelectItem(position);
        return false;
    }

    @Override
    public int getTabPosition(int position) {
        if (pages.get(position) instanceof RollTitle.OnRollTitleItemClickListener)
            return ((RollTitle.OnRollTitleItemClickListener) pages.get(position)).getCurrentPopItemIndex();

        return 0;
    }

    /**
     * Unlike the base class, this does not forward to the current page. When offline, it disables
     * the notice types of every page in the map.
     */
    @Override
    public void animateForward() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            SparseArray<int[]> map = getNoticeTypeMap();
            for (int i = 0; i < map.size(); i++) {
                int page = map.keyAt(i);
                int[] types = map.get(page);
                if (types != null)
                    MessageNoticeManager.getInstance().disableTypes(types);
            }
        }
    }
    
    /**
     * Assumes page 0 is the WaterFallView created in createPages. A failed cast or lookup is
     * caught and printed, so the call just does nothing.
     */
    public void refreshWaterFall() {
		try {
			if(pages!=null) {
				WaterFallView fall = (WaterFallView) pages.get(0);
				if(fall!=null) {
				    fall.expand();
				}
			}
		} catch (Exception e) {
           e.printStackTrace();
		}
	}
    
}
