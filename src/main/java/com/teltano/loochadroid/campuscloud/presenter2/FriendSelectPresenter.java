/*
 * Backs a friend picker. onFirstStart reads the choice mode, ids already present, ids to exclude,
 * a member cap and an optional preselection list from the launching Intent, then runs the
 * superclass start. buildUsers matches the preselection list against the loaded cursor once,
 * adding each match to selectedIds, and onUsersLoaded pushes the matched friends into the view.
 * addItem and removeItem edit selectedIds, and the cap counts both present and selected ids.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.presenter.MemberListPresenter;
import com.teltano.loochadroid.campuscloud.view.ContactSelectView;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendSelectPresenter extends FriendListPresenter2<ContactSelectView> implements MemberListPresenter<ContactSelectView> {

    private List<String> existFriendIds = new ArrayList<String>();
    private List<String> selectedIds = new ArrayList<String>();
    private List<String> excludedIds = new ArrayList<String>();
    private List<String> atAllIds;
    /**
     * Defaults to effectively no cap; addItem rejects a new item once present plus selected ids
     * reach this value.
     */
    private int maxMember = Integer.MAX_VALUE - 1;

    @Override
    public void onFirstStart() {
        Intent it = getContext().getIntent();
        if (it != null) {
            if (it.hasExtra("friend_choice_mode")) {
                int choiceMode = it.getIntExtra("friend_choice_mode", 2);
                getView().setSelectionMode(choiceMode);
            }
            if (it.hasExtra("exist_friend_ids")) {
                ArrayList<String> existIds = it.getStringArrayListExtra("exist_friend_ids");
                addExistFriendIds(existIds);
            }
            if (it.hasExtra("exclude_friend_ids")) {
                ArrayList<String> excluedIds = it.getStringArrayListExtra("exclude_friend_ids");
                addExcludedIds(excluedIds);
            }
            if (it.hasExtra("max_member")) {
                int maxMember = it.getIntExtra("max_member", 0);
                // A zero or negative cap from the Intent is ignored and the default stays.
                if (maxMember > 0) {
                    this.setMaxMember(maxMember);
                }
            }
            if (it.hasExtra("at_all_info_list")) {
                // Only each RecordPair's server field is kept, as the id matched against the
                // cursor's _friend_id column.
                ArrayList<RecordPair> pairList = (ArrayList<RecordPair>) it.getSerializableExtra("at_all_info_list");
                if (pairList != null && !pairList.isEmpty()) {
                    atAllIds = new ArrayList<String>();
                    Iterator<RecordPair> iterator = pairList.iterator();
                    while (iterator.hasNext()) {
                        atAllIds.add(iterator.next().server);
                    }
                }
            }
        }
        // All extras are read into fields before the superclass start runs.
        super.onFirstStart();
    }

    @Override
    protected List<FriendCache2> buildUsers(Cursor cursor) {
        List<FriendCache2> friendItems = null;
        // Returns null unless a preselection list is pending and the cursor has at least one row.
        if (atAllIds != null && !atAllIds.isEmpty() && cursor != null && cursor.moveToFirst()) {
            friendItems = new ArrayList<FriendCache2>();
            String atId;
            FriendCache2 cache;
            do {
                atId = cursor.getString(cursor.getColumnIndex("_friend_id"));
                // remove returns true only for a pending id and removes it, so each id is matched
                // once. Example: pending [5, 9] with rows 3, 5, 7, 9 adds rows 5 and 9, and the
                // loop stops after 9 because the list is empty.
                if (atAllIds.remove(atId)) {
                    cache = new FriendCache2();
                    cache.fromCursor(cursor);
                    friendItems.add(cache);
                    selectedIds.add(atId);
                }
            } while (!atAllIds.isEmpty() && cursor.moveToNext());
            // The preselection list is cleared after one pass, so later loads return null and do
            // not select again.
            atAllIds = null;
        }
        return friendItems;
    }

    @Override
    protected void onUsersLoaded(Loader<Cursor> loader, Cursor cursor, List<FriendCache2> friendItems) {
        super.onUsersLoaded(loader, cursor, friendItems);
        // The view receives contacts only when preselection produced at least one friend.
        if (friendItems != null && !friendItems.isEmpty()) {
            getView().setContacts(friendItems);
        }
    }


    private void addExistFriendIds(List<String> ids) {
        if (existFriendIds != null) {
            existFriendIds.addAll(ids);
        }
    }

    private void addExcludedIds(List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            excludedIds.addAll(ids);
        }
    }

    private void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    @Override
    protected List<String> excludeUsers() {
        return excludedIds;
    }

    @Override
    public List<String> getIds() {
        return selectedIds;
    }

    /**
     * Returns the ids passed as exist_friend_ids, not display names.
     */
    @Override
    public List<String> getNames() {
        return existFriendIds;
    }

    @Override
    public boolean contains(String name) {
        return existFriendIds.contains(name);
    }

    @Override
    public boolean isPending(String name) {
        return selectedIds.contains(name);
    }

    @Override
    public void clear() {
        selectedIds.clear();
    }

    @Override
    public void addItem(FriendCache2 item) {
        // Example: a cap of 10 with 4 present and 6 selected gives 10 >= 10, so the toast shows
        // and nothing is added.
        if (selectedIds.size() + existFriendIds.size() >= maxMember) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.friends_select_limit, maxMember), Toast.LENGTH_SHORT);
        } else {
            // ArrayList.add always returns true, so the view selection is cleared on every
            // accepted add.
            if (selectedIds.add(String.valueOf(item.getFriendId()))) {
                getView().clearSelection();
            }
            // The picked friend is removed from the view's contact list whether or not it was new.
            getView().removeContact(item);
        }
    }

    @Override
    public void removeItem(String id) {
        // The selection is cleared only when the id was actually selected, but the keyword is
        // always set to that id.
        if(selectedIds.remove(id)){
            getView().clearSelection();
        }
        getView().setKeyword(id);
    }
}
