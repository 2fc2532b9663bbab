/*
 * Extends the friends list into a picker. A SelectionBar is added along the right edge and bound
 * to the list, a select-all checkbox toggles every item through selectionAdapter, and a confirm
 * button notifies OnFriendsSelectedListener. setChoiceMode shows the confirm button only for
 * multiple choice. setSearchShow takes effect only when called before inflateContent. The
 * selection setters pass their values to the friends adapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.AdapterFriends;
import com.teltano.loochadroid.ui.widget.SelectionBar;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.List;

/**
 * 列表控件。
 */
public class FriendsSelectControl extends FriendsControl {
    private CheckBox selectAllBox;
    private View confirmButton;
    private OnFriendsSelectedListener selectedListener;
    private SelectionBar selectionBar;
    /**
     * Read only in inflateContent, so changing it afterwards does not affect the bar.
     */
    private boolean searchShow = true;

    public FriendsSelectControl(Context context) {
        super(context);
    }

    public FriendsSelectControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFriendsSelectedListener(OnFriendsSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_content_confiromed_control;
    }

    @Override
    public void inflateContent(Context context) {
        // The selection bar is added before super.inflateContent with id 1 so the list can later be placed
        // to its left. It is 45 px wide and fills the height on the right side.
        selectionBar = new SelectionBar(getContext());
        selectionBar.setSearchShow(searchShow);
        selectionBar.setId(1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(45, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(selectionBar, layoutParams);
        super.inflateContent(context);
        // Bound after super.inflateContent, because the list view and friendsAdapter exist only after it.
        selectionBar.bindListView(getListView(), friendsAdapter);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setHeaderDividersEnabled(false);
        layoutParams = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
        if (layoutParams != null) {
            // Keeps the list from running under the bar. The rule is skipped if the list has no
            // layout params yet.
            layoutParams.addRule(RelativeLayout.LEFT_OF, 1);
        }
        selectAllBox = (CheckBox) findViewById(R.id.id_campus_select_all);
        // Starts unchecked. setSelectAllMode later changes it through setChecked, which does not
        // fire this click listener.
        selectAllBox.setChecked(false);
        selectAllBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClick();
            }
        });

        confirmButton = (View) findViewById(R.id.id_campus_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListener != null) {
                    selectedListener.onConfirm();
                }
            }
        });
        // titleBar comes from the layout set up by super.inflateContent, so this must come after it.
        titleBar.setAddVisibility(GONE);
        setBackgroundColor(Color.WHITE);
    }

    public void setSelectType(int type) {
        ((AdapterFriends) getLoadContentAdapter()).setSelectType(type);
    }

    public void setAlreadySelected(int counts) {
        ((AdapterFriends) getLoadContentAdapter()).setAlreadySelected(counts);
    }

    /**
     * 设置默认选中用户
     *
     * @param uids
     */
    public void setSelectedIds(List<Integer> uids) {
        // Does nothing while friendsAdapter or uids is null.
        if (friendsAdapter != null && uids != null) {
            friendsAdapter.setSelectedIds(uids);
        }
    }

    public interface OnFriendsSelectedListener {
        public void onConfirm();
    }

    public void setSearchShow(boolean searchShow) {
        this.searchShow = searchShow;
    }

    @Override
    public void setChoiceMode(int mode) {
        // confirmButton is assigned in inflateContent, so this must not be called before it.
        super.setChoiceMode(mode);
        if (mode == ListView.CHOICE_MODE_MULTIPLE) {
            confirmButton.setVisibility(VISIBLE);
        } else {
            confirmButton.setVisibility(GONE);
        }
    }

    public void onSelectAllClick() {
        AppLogger.debug("AsyncControl", new Object[]{"onSelectClick, and selected is: ", selectAllBox.isChecked()});
        // Reads the box after the click has already toggled it, so the new checked state is
        // applied to every item.
        if (selectAllBox.isChecked()) {
            selectionAdapter.selectAll(true);
        } else {
            selectionAdapter.selectAll(false);
        }
    }

    public void setSelectAllMode(boolean selectDisequal) {
        AppLogger.debug("AsyncControl", new Object[]{"setSelectAllMode, and selected is: ", selectDisequal});
        selectAllBox.setChecked(selectDisequal);
    }

    public void setShowCheck(boolean b) {
        // Requires friendsAdapter to be set already.
        friendsAdapter.setShowCheck(b);
    }
}
