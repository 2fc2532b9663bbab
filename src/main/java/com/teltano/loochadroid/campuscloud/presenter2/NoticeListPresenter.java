/*
 * Lists conversations of one category from the content provider, pinned ones first and then newest
 * first. It also handles notifications for that category while the screen is shown. The category
 * comes from the Intent's "category" extra, defaulting to 7, and feeds both the view's selected
 * index and the selection argument. onResume and onPause cancel notifications and add flags
 * through NotifyManager for categories 7 and 9. onPause also calls
 * MessageNoticeManager.disableTypes for categories 7 and 6.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.presenter.CounterView;
import com.teltano.loochadroid.campuscloud.view.CursorIndexView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

public class NoticeListPresenter extends CursorListPresenter<CursorIndexView> implements CounterView<CursorIndexView> {

    /**
     * Stays 0 when the Intent is null, because the default of 7 applies only when an Intent
     * exists.
     */
    private int category;

    @Override
    public void onFirstStart() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            category = intent.getIntExtra("category", 7);
        }
        // The category is set and shown before super.onFirstStart(), so anything the base class
        // starts there already sees it through getSelectionArgs.
        getView().selectIndex(category);
        super.onFirstStart();
    }

    @Override
    public int getSelectedIndex() {
        return category;
    }

    @Override
    public void onResume() {
        // On resume, category 7 cancels RANDOM_ID_1 and then adds its flag, and category 9 does
        // the same with RANDOM_ID_3. Other categories change no notifications here.
        if (category == 7) {
            NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_1});
            NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_1, null);
        } else if (category == 9) {
            NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_3});
            NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_3, null);
        } else if (category == 6) {
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, category 7 adds the flag before cancelling, the reverse of onResume. It also
        // disables notice type 6, while category 6 disables type 4.
        if (category == 7) {
            MessageNoticeManager.getInstance().disableTypes(new int[]{6});
            NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_1, null);
            NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_1});
        } else if (category == 9) {
            NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_3});
            NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_3, null);
        } else if (category == 6) {
            MessageNoticeManager.getInstance().disableTypes(new int[]{4});
        }
    }

    @Override
    public Uri getContentUri() {
        // Uses the visitor-anonymous URI only when the user is not logged in and a visitor
        // anonymous id exists. Otherwise it uses the normal category URI.
        return !LoochaSettings.isLoggedIn() && !TextUtils.isEmpty(LoochaSettings.getVisitorAnonymousId()) ? ProviderUris.URI_CATEGORY_CONVERSATIONS_VISITOR_ANONY : ProviderUris.URI_CATEGORY_CONVERSATIONS;
    }

    @Override
    public String getSelection() {
        return "_category = ?";
    }

    @Override
    public String getSortOrder() {
        // For example, a pinned conversation from yesterday is listed above an unpinned one from
        // today.
        return "_top_up DESC, _time DESC";
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        // The list is not refreshed when the screen starts. Content comes from the cursor query.
        return false;
    }

    @Override
    protected void notifyCursorLoaded(Cursor cursor) {
        getView().setData(cursor, false);
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // No network data is loaded for this list.
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        // The category is converted to text to fill the "_category = ?" placeholder, for example
        // "7".
        return new String[]{String.valueOf(category)};
    }
}
