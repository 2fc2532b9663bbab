/*
 * Shows the first page of funny tests in a pull-to-refresh list that is inflated in the
 * constructor, so it is ready as soon as it is built. The query asks the test recommendation URI
 * for three tests. The adapter reports back through OnTestActionListener: selecting a title row
 * scrolls to the top, and the "more" action opens ActCampusFunnyTestMore. Updates go to the test
 * update URI with the same token that FunnyTestMoreControl uses.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMore;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.FunnyTestAdapter;

/**
 * The funny tests' first page: the test not taken for longest at the top, then two more, and a
 * way to the whole list.
 */
public class FunnyTestControl extends AbstractControlPullToRefresh implements FunnyTestAdapter.OnTestActionListener {
    /** The adapter shows a header card and two title rows. */
    private static final String SHOWN_TESTS = String.valueOf(3);
    protected FunnyTestAdapter adapter;

    public FunnyTestControl(Context context) {
        super(context);
        // Content is inflated here rather than through attachActivity. The layout and list-id
        // overrides return constants, so no subclass field has to be set before this call.
        inflateContent(context);
    }

    public FunnyTestControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // After the page: how many tests, "false" for the tests not taken for longest first, and
        // no test left out.
        selectionArgs.add(SHOWN_TESTS);
        // String.valueOf(false) gives the text "false".
        selectionArgs.add(String.valueOf(false));
        // An empty string is passed rather than null, so the argument is always present.
        selectionArgs.add("");
    }

    @Override
    public int getAsyncQueryToken() {
        return 4002;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.TEST_RECOMMEND_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // This token and URI are shared with FunnyTestMoreControl, so both controls send their
        // updates the same way.
        return 4010;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.TEST_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new FunnyTestAdapter(getContext(), null);
            // The cast picks the listener interface through which the adapter calls
            // onMessageSelected and onMoreTestClick.
            adapter.setContentListener((FunnyTestAdapter.OnTestActionListener) this);
        }
        return adapter;
    }

    /** Shown: the tests that its first page loads show, as in the photo comment control. */
    @Override
    public void onHide() {
        super.onHide();
        if (adapter != null) {
            // After the base class's onHide, the adapter's notifications are turned back on so the
            // list follows data changes.
            adapter.enableNotifications();
        }
    }

    /**
     * A title row was tapped and now shows in the header card, so the list goes back to the top.
     */
    @Override
    public void onMessageSelected(String messageId) {
        if (listView != null) {
            // Position 0 is the header card that now holds the selected test.
            listView.setSelection(0);
        }
    }

    @Override
    public void onMoreTestClick() {
        // The whole list opens as a new screen started from this control's context.
        getContext().startActivity(new Intent(getContext(), ActCampusFunnyTestMore.class));
    }
}
