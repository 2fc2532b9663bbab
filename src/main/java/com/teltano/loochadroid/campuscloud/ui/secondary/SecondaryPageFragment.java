/*
 * Base fragment for secondary pages. It inflates a layout holding a PageContentControl, gives that
 * control a header view and registers itself for the popup menu, title menu and tab bar callbacks.
 * It then sends a click for the first tab through onClick. A subclass fills tabViews before
 * createContentView runs, overrides onItemSelected to react to clicks, and calls setContentView to
 * add its body. Statistics recording starts in onStart and ends in onStop, using the host
 * activity's simple class name as the model.
 */
package com.teltano.loochadroid.campuscloud.ui.secondary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.TitleTabBar;

/**
 * 二级页面，具有返回等功能
 */
public class SecondaryPageFragment extends Fragment implements View.OnClickListener, StatisticManager.StatisticModel,
        PopupMenu.OnMenuItemSelectedListener, TitleMenu.TitleMenuListener, TitleTabBar.OnItemClickListener {
    /**
     * Null until inflateLayout runs, and setContentView does nothing while it is null.
     */
    protected PageContentControl pageControl;
    /**
     * A subclass must assign this before createContentView for selectFirstTab to do anything.
     * Every entry must be non-null, because onClick calls setBackgroundResource on each one.
     */
    protected View[] tabViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Asks the host window to keep the soft keyboard hidden while this page is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The tab is selected after inflation, so pageControl already exists when onItemSelected
     * handles the first tab.
     */
    protected View createContentView(LayoutInflater inflater) {
        View root = inflateLayout(inflater);
        selectFirstTab();
        return root;
    }

    protected View inflateLayout(LayoutInflater inflater) {
        // Inflated with no parent, so the XML layout params of the root view are not applied here.
        View view = inflater.inflate(getLayoutResId(), null);
        pageControl = (PageContentControl) view.findViewById(R.id.id_campus_secondary_page_control);
        pageControl.setHeadView(createHeaderView());
        pageControl.setPopupMenuOnItemClickListener(this);
        pageControl.setTitleMenuOnItemClickListener(this);
        pageControl.setTitleTabBarOnItemClickListener(this);
        return view;
    }

    protected void selectFirstTab() {
        selectTab(0);
    }

    /**
     * A null tabViews or an index past its end is ignored; otherwise the tab goes through onClick
     * exactly like a real tap.
     */
    protected void selectTab(int index) {
        if (tabViews != null) {
            if (tabViews.length > index) {
                View tabView = tabViews[index];
                onClick(tabView);
            }
        }
    }

    protected View createHeaderView() {
        return null;
    }

    protected void setContentView(View contentView) {
        if (pageControl != null) {
            pageControl.addBodyView(contentView);
            pageControl.ensureInitialized();
        }
    }

    /**
     * The default ignores the click and returns true; subclasses override it to react to the id
     * and tag.
     */
    protected boolean onItemSelected(int id, Object tag) {
        return true;
    }

    protected int getLayoutResId() {
        return R.layout.layout_secondary_parent_page;
    }

    protected void bindBackButton(View backBtn) {
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Every tab's background is reset to transparent first; then onItemSelected receives the
        // clicked view's id and tag.
        int id = v.getId();
        Object tag = v.getTag();
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setBackgroundResource(R.drawable.transparent_background);
            }
        }
        onItemSelected(id, tag);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from this fragment plays the window-close animation pair.
        getActivity().overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerStatistics();
    }

    @Override
    public void onStop() {
        // Recording ends before super.onStop, the mirror order of onStart.
        unregisterStatistics();
        super.onStop();
    }

    @Override
    public String getModel() {
        return getActivity().getClass().getSimpleName();
    }

    /**
     * Exceptions from StatisticManager are printed and swallowed, so statistics cannot break
     * onStart or onStop.
     */
    public void registerStatistics() {
        try {
            StatisticManager.getInstance().startRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterStatistics() {
        try {
            StatisticManager.getInstance().endRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
    }

    @Override
    public void onTitleClick(View title) {

    }

    @Override
    public boolean onItemClick2(int index) {
        return false;
    }
}
