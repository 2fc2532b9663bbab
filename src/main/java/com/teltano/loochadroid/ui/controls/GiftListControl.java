/*
 * Lists the gifts received in one user's space in a pull-to-refresh list, loaded page by page.
 * setOwnerId must come before the first load, because clearSelectionArgs reads ownerId each time
 * the arguments are rebuilt. A missing owner is passed on as a null argument. attachActivity
 * inflates the content, reload hands a page straight to the base loadPage, and onHide turns the
 * adapter's notifications back on.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessageGift;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

/**
 * The gifts a user's space has received, newest first, paged from the server as the user pulls.
 */
public class GiftListControl extends AbstractControlPullToRefresh {
    /** Space messages of type 8 are gifts. */
    private static final String GIFT_MESSAGE_TYPE = String.valueOf(8);
    protected AdapterSpaceMessageGift adapter;
    /**
     * Read on every rebuild of the selection arguments, so a new value takes effect on the next
     * load or reload.
     */
    private String ownerId;

    public GiftListControl(Context context) {
        super(context);
    }

    public GiftListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Builds the content for the activity that shows this control.
     */
    public void attachActivity(Activity activity) {
        inflateContent(activity);
    }

    /**
     * Loads the given page again; "0" starts from the newest gift.
     */
    public void reload(String page) {
        // The page is given as text, the same form as the page entry in the selection arguments.
        loadPage(page);
    }

    @Override
    public void onHide() {
        // The base class's onHide runs first, then the adapter starts listening again.
        super.onHide();
        // The list follows the gifts saved from the server whether or not a request runs.
        if (adapter != null) {
            adapter.enableNotifications();
        }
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
        // After the page: whose space, the page size (blank: the processor's default), and the gift type.
        selectionArgs.add(ownerId);
        selectionArgs.add("");
        selectionArgs.add(GIFT_MESSAGE_TYPE);
    }

    @Override
    public int getAsyncQueryToken() {
        return 3304;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.campusSpaceGiftQueryUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3305;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ContentUris2.campusSpaceGiftUpdateUri;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The adapter is built only once; later calls return the same instance.
        if (adapter == null) {
            adapter = new AdapterSpaceMessageGift(getContext());
        }
        return adapter;
    }
}
