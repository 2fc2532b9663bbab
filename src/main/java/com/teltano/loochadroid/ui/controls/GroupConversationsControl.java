/*
 * Lists group conversations from URI_GROUP_CONVERSATIONS under query token 2320, using an
 * AdapterConversations that is created once and set to mode 6. clearSelectionArgs resets the
 * selection arguments to the single value "2005" instead of emptying them. Rows are separated by a
 * divider one dp high.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterConversations;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class GroupConversationsControl extends AbstractControl {

    private AdapterConversations conversationsAdapter;

    public GroupConversationsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupConversationsControl(Context context) {
        super(context);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (null == conversationsAdapter) {
            conversationsAdapter = new AdapterConversations(getContext());
            conversationsAdapter.setMode(6);
        }
        return conversationsAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2320;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_GROUP_CONVERSATIONS;
    }

    @Override
    public void clearSelectionArgs() {
        // Clearing before adding leaves exactly one argument, however often this is called.
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(2005));
    }

    @Override
    protected int getDividerHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp);
    }
}
