/*
 * Turns the contacts selected in a search-result view into an activity result. onFirstStart reads
 * from the Intent whether an empty selection is allowed and an optional toast text. isEnabled
 * reports, with a toast, whether the selection is empty. setQuery packs the selection into an
 * Intent as string ids, long ids and RecordPair records, and hands it to the view with RESULT_OK.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.presenter.QueryPresenter;
import com.teltano.loochadroid.campuscloud.view.SearchResultView;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectResultPresenter extends BaseSelectPresenter<SearchResultView> implements QueryPresenter<SearchResultView> {
    private String toastMessage = null;
    private boolean allowEmpty = false;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent it = getContext().getIntent();
        if (it != null) {
            if (it.hasExtra("is_allow_empty")) {
                allowEmpty = it.getBooleanExtra("is_allow_empty", false);
            }
            if (it.hasExtra("need_toast")) {
                toastMessage = it.getStringExtra("need_toast");
            }
        }
    }

    @Override
    public boolean isSelected() {
        // Reports the is_allow_empty flag, false when the Intent omits it.
        return allowEmpty;
    }

    @Override
    public boolean isEnabled() {
        // Returns true when nothing is selected, and shows the configured toast only if its text
        // is non-empty.
        boolean empty = false;
        if (getView().getSelectedContacts().isEmpty()) {
            if (!TextUtils.isEmpty(toastMessage)) {
                ToastHelper.showToast(getContext(), toastMessage, Toast.LENGTH_SHORT);
            }
            empty = true;
        }
        return empty;
    }

    @Override
    public void setQuery(String msg) {
        List<FriendCache2> selectedFriends = getView().getSelectedContacts();
        // With an empty selection no result is delivered at all.
        if (!selectedFriends.isEmpty()) {
            ArrayList<String> doubbleTypes = new ArrayList<String>();
            ArrayList<Long> longTypes = new ArrayList<Long>();
            ArrayList<RecordPair> atAllList = new ArrayList<RecordPair>();
            Iterator<FriendCache2> iterator = selectedFriends.iterator();
            while (iterator.hasNext()) {
                FriendCache2 cache = iterator.next();
                doubbleTypes.add(String.valueOf(cache.getFriendId()));
                longTypes.add((long) cache.getFriendId());
                // RecordPair fields carry the friend: server holds the id, relative the avatar,
                // time the name and alias the alias. FriendSelectPresenter reads server back from
                // at_all_info_list.
                RecordPair record=new RecordPair();
                record.server=String.valueOf(cache.getFriendId());
                record.relative=cache.avatar;
                record.time=cache.name;
                record.alias=cache.alias;
                atAllList.add(record);
            }
            Intent it = new Intent();
            it.putExtra("chat_friend_list", doubbleTypes);
            if (!TextUtils.isEmpty(msg)) {
                it.putExtra("invite_msg", msg);
            }
            Intent originalIntent = getContext().getIntent();
            if (originalIntent != null) {
                // All launching extras are copied after chat_friend_list and invite_msg are set,
                // so a launching extra with the same key overrides them.
                it.putExtras(originalIntent);
                boolean dialogNeeded = originalIntent.getBooleanExtra("is_dialog_needed", false);
                // The at-friend lists are added only when the launching Intent does not ask for a
                // dialog.
                if (!dialogNeeded) {
                    it.putExtra("at_friend_id_list", longTypes);
                    it.putExtra("at_all_info_list", atAllList);
                }
            }
            getView().handleActivityResult(Activity.RESULT_OK, it);
        }
    }
}
