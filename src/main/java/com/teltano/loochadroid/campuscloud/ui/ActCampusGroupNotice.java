/*
 * Lists group notices from a cursor that NoticeDialogPresenter delivers through onCursorLoaded. It
 * shows an empty-state text when no rows arrive. One popup item asks the adapter for a where
 * clause describing the selection and passes it to the presenter to clear those notices. The other
 * marks all notices read. On destroy the adapter drops its cursor and then flushes the notices it
 * recorded as read.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.presenter.SearchView;
import com.teltano.loochadroid.campuscloud.presenter2.NoticeDialogPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorReceiverView;
import com.teltano.loochadroid.ui.adapter.AdapterGroupNotices;

/**
 * Requires login. The activity is the cursor receiver for its search-view presenter.
 */
@ActivityConfig(needLogin = true)
public class ActCampusGroupNotice extends SlidingContentActivity<SearchView<CursorReceiverView>> implements CursorReceiverView {

    private ListView listView;
    private AdapterGroupNotices adapter;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_notices);
        setPresenter(new NoticeDialogPresenter());
        initNoticeViews();
    }

    private void initNoticeViews() {
        setTitleResId(R.string.conversation_notice);
        addPopupItem(R.id.id_popup_add, getString(R.string.clear_up_remind), R.drawable.ic_popup_add, 0);
        addPopupItem(R.id.id_popup_ignore, getString(R.string.set_read), R.drawable.ic_set_read, 0);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        listView = (ListView) findViewById(R.id.id_loocha_base_list);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
        listView.setDivider(getResources().getDrawable(R.drawable.notices_divider));
        adapter = new AdapterGroupNotices(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onMenuItemSelected2(int item) {
        if (item == R.id.id_popup_add) {
            if (adapter != null) {
                // The adapter both updates its selection state and returns the where string that
                // scopes the deletion.
                String where = adapter.notifySelectionChanged();
                getPresenter().clearNotices(where);
            }
        } else if (item == R.id.id_popup_ignore) {
            getPresenter().markAllRead();
        }
    }

    @Override
    public void onDestroy() {
        // Runs only when a cursor was ever attached, so an activity that never loaded data flushes
        // nothing.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.changeCursor(null);
            adapter.flushReadNotices();
        }
        super.onDestroy();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(cursor);
        }

        // A null cursor and a zero-row cursor both show the "no reminder" text.
        if (cursor != null && cursor.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_reminder);
        }
    }
}
