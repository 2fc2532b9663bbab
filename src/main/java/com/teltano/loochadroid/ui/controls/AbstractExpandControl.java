/*
 * Builds an expandable-list control. initViews inflates the layout into this RelativeLayout, finds
 * the ExpandableListView and the optional empty text, styles indicators and dividers from
 * overridable hooks, adds the optional header and footer views, then sets the adapter from the
 * abstract factory. initViews calls the hooks in a fixed order before any adapter exists, so a
 * subclass's overrides must work without one. onDestroy releases the adapter and drops it. The
 * owning Fragment is held only through a WeakReference, and the other lifecycle callbacks do
 * nothing.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.adapter.ExpandAdapter;

import java.lang.ref.WeakReference;

public abstract class AbstractExpandControl extends RelativeLayout implements ControlCallbacks {
    public ExpandableListView listView;
    public ExpandAdapter adapter;
    public TextView emptyText;
    /**
     * Weak, so this control never keeps its Fragment reachable. getFragment can therefore return
     * null once the Fragment is gone, even after setFragmentRef was called.
     */
    private WeakReference<Fragment> fragmentRef;

    public AbstractExpandControl(Context context) {
        super(context);
    }

    public AbstractExpandControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the list is used, because listView, emptyText and adapter stay null until it
     * does. The empty view is wired only when the subclass opts in and the layout contains the
     * empty-text id.
     */
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
        listView = (ExpandableListView) findViewById(R.id.id_loocha_base_expand_list);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        if (shouldShowEmptyText() && emptyText != null) {
            emptyText.setText(R.string.str_empty);
            listView.setEmptyView(emptyText);
        }
        // Transparent cache hint and no group or child indicators. The look of the dividers comes
        // entirely from the hooks below.
        listView.setCacheColorHint(0x0);
        listView.setHeaderDividersEnabled(getHeaderDividersEnabled());
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setChildDivider(getChildDividerDrawable());
        listView.setDivider(getDividerDrawable());
        listView.setDividerHeight(getDividerHeight());

        // Header and footer are added before setAdapter. Each is skipped when its hook returns
        // null, which is the default.
        View headView = getHeadView();
        if (headView != null) {
            listView.addHeaderView(headView);
        }
        View footView = getFootView();
        if (footView != null) {
            listView.addFooterView(footView);
        }

        adapter = getAbstractLoochaExpandAdapter();
        listView.setAdapter(adapter);
    }

    public int getInflateLayout() {
        return R.layout.layout_base_content_expand_control;
    }

    protected boolean shouldShowEmptyText() {
        return false;
    }

    @Override
    public void onDestroy() {
        // adapter is set to null after release, so a second onDestroy call does nothing.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    protected boolean getHeaderDividersEnabled() {
        return false;
    }

    protected int getDividerHeight() {
        return 0;
    }

    protected Drawable getChildDividerDrawable() {
        return this.getContext().getResources().getDrawable(com.teltano.loochashareutil.R.drawable.transparent);
    }

    protected Drawable getDividerDrawable() {
        return this.getContext().getResources().getDrawable(android.R.color.transparent);
    }

    protected abstract ExpandAdapter getAbstractLoochaExpandAdapter();

    public View getHeadView() {
        return null;
    }

    public View getFootView() {
        return null;
    }

    @Override
    public void setFragmentRef(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public void setInvalidateListener(LoadMoreListener listener) {
    }

    public Fragment getFragment() {
        if (null != fragmentRef) {
            return fragmentRef.get();
        }
        return null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
