/*
 * Shows a horizontal list of gifts from the gift query URI through a special-layout subclass of
 * AdapterCommodityGiftSingle. It forwards activity results, the auto-buy flag and the cache
 * condition to that adapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGiftSingle;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class GiftsSpecialControl extends AbstractHorizontalListControl {

    public GiftsSpecialControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftsSpecialControl(Context context) {
        super(context);
    }

    private static class AdapterCommodityGiftSpecial extends AdapterCommodityGiftSingle {

        public AdapterCommodityGiftSpecial(Context context) {
            super(context, R.layout.layout_commodity_gift_item_special);
        }
    }

    /**
     * Created lazily by getLoadContentAdapter. onActivityResult3 and setRequestCommodity do
     * nothing while it is null, whereas setCacheCondition creates it first.
     */
    private AdapterCommodityGiftSingle adapter;

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterCommodityGiftSpecial(getContext());
        }
        return adapter;
    }

    @Override
    public void clearSelectionArgs() {
        // After the superclass's arguments, four values are appended in a fixed order: the page
        // index, an empty string, the beginLeftSwitch() value and "1".
        super.clearSelectionArgs();
        selectionArgs.add(pageIndex);
        selectionArgs.add("");
        selectionArgs.add(String.valueOf(beginLeftSwitch()));
        selectionArgs.add("1");
    }

    @Override
    public int getAsyncQueryToken() {
        return 3464;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GIFT_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3465;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GIFT_UPDATE;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (adapter != null) {
            adapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void setRequestCommodity(boolean request) {
        if (adapter != null) {
            adapter.setAutoBuy(request);
        }
    }
    
	/**
	 * The cast holds because getLoadContentAdapter only ever stores an
	 * AdapterCommodityGiftSpecial; calling it here also creates the adapter if needed, so the
	 * condition is never dropped.
	 */
	public void setCacheCondition(CacheCondition condition) {
		((AdapterCommodityGiftSpecial)getLoadContentAdapter()).setCondition(condition);
	}
}
