/*
 * Drives the friend list screen. On first start it queries recommended friends and whether
 * contacts exist, selects position 1 in the view, and registers URI observers so later changes
 * rerun those queries through onUriChange. Every resume reruns the chat-room count query. Each
 * query is a static nested AsyncPresenterLoader that works in loadInBackground and hands its typed
 * result to a private callback, which destroys the loader by id and then toggles visibility or
 * shows choices in the view. setProgress maps clicked ids to activities, and getCount reads the
 * friend count from FriendProcessor2.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingFriends;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch;
import com.teltano.loochadroid.campuscloud.appui.ActNewFriends;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.ProgressPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.campuscloud.view.ChoiceView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.Observer;

public class FriendListPresenter extends FriendListPresenter2<ChoiceView> implements ProgressPresenter<ChoiceView>, Observer {

    private static final String TAG = "friendlistpresenter";

    @Override
    public void onResume() {
        super.onResume();
        // The chat-room query runs on every resume, not only the first start, so the entry's
        // visibility follows the current count; restartLoader replaces any loader already running
        // under the same id.
        startChatRoomQuery();
    }

    private void startChatRoomQuery() {
        restartLoader(R.id.id_query_chat_room, null, new ChatRoomCountLoader(getContext(), this));
    }

    /**
     * Checks in the background whether the contact invite processor has any contacts, and passes
     * the flag to onContactFlagLoaded.
     */
    static class ContactFriendLoader extends AsyncPresenterLoader {

        public ContactFriendLoader(Context context, FriendListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadContactFlag();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // The Object from loadInBackground is always the Boolean from loadContactFlag, so this
            // cast holds; it may be null.
            deliverResult(loader, (Boolean) o);
        }

        public void deliverResult(Loader<Boolean> loader, Boolean result) {
            ((FriendListPresenter) getPresenter()).onContactFlagLoaded(loader, result);
        }

        public Boolean loadContactFlag() {
           return ContactInviteProcessor.getInstance().hasContacts();
        }
    }

    /**
     * Reads the first stored message row in the background and turns it into recommended friend
     * ids plus a summary for onRecommendFriendsLoaded.
     */
    private static class RecommendFriendsLoader extends AsyncPresenterLoader {

        public RecommendFriendsLoader(Context context, FriendListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadRecommendFriends();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            deliverResult(loader, (RecommendedFriends) o);
        }

        public void deliverResult(Loader<RecommendedFriends> loader, RecommendedFriends result) {
            ((FriendListPresenter) getPresenter()).onRecommendFriendsLoaded(loader, result);
        }

        /**
         * Column 0 holds comma-separated friend ids and column 1 the summary. The method returns
         * null when the processor gives no cursor or the cursor has no rows, and the finally block
         * closes the cursor on every path, including early returns.
         */
        public RecommendedFriends loadRecommendFriends() {
            Cursor cursor = null;
            try {
                cursor = ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).queryMessages();
                if (cursor == null) {
                    return null;
                }
                boolean finish = cursor.moveToFirst();
                if (!finish) {
                    return null;
                }
                RecommendedFriends recommendedFriends = new RecommendedFriends();
                String friendIds = cursor.getString(0);
                String summary = cursor.getString(1);
                // A null id string becomes a single space so the split below cannot throw; it then
                // yields the one element " ".
                friendIds = friendIds == null ? " " : friendIds;
                // Worked example: "12,34" becomes "12, 34" and splits on "," into ["12", " 34"],
                // so every id after the first keeps a leading space.
                recommendedFriends.friendIds = friendIds.replaceAll(",", ", ").split(",");
                recommendedFriends.summary = summary;
                return recommendedFriends;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Loads the value that decides whether the chat-room entry is shown; it is the only loader
     * here that skips delivery when the presenter is gone.
     */
    private static class ChatRoomCountLoader extends AsyncPresenterLoader {

        public ChatRoomCountLoader(Context context, FriendListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadChatRoomCount();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            deliverResult(loader, (Integer) o);
        }

        public void deliverResult(Loader<Integer> loader, Integer result) {
            if (getPresenter() != null) {
                ((FriendListPresenter) getPresenter()).onChatRoomCountLoaded(loader, result);
            }
        }

        public Integer loadChatRoomCount() {
            // onChatRoomCountLoaded treats this fetchVersion value as a count and tests only
            // whether it is positive.
            return ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchVersion();
        }
    }

    private void onChatRoomCountLoaded(Loader<Integer> loader, Integer result) {
        // The loader is destroyed by id once its result arrives, so the one-shot result is not
        // delivered again; the next query creates a fresh loader.
        destroyLoader(loader.getId());
        // A null, zero or negative result hides the chat-room entry, and any positive value shows
        // it.
        if (result != null && result > 0) {
            getView().setChatRoomVisibility(View.VISIBLE);
        } else {
            getView().setChatRoomVisibility(View.GONE);
        }
    }

    @Override
    protected void onUriChange(Uri uri) {
        // The URIs are compared with ==, so only the same constant instances registered in
        // onFirstStart match; any other Uri, even an equal one, goes to the superclass.
        if (uri == ProviderUris.URI_FRIEND_RECOMMEND) {
            startRecommendQuery();
        } else if (uri == CampusUris.CONTACT_QUERY) {
            startContactQuery();
        } else {
            super.onUriChange(uri);
        }
    }

    private void startRecommendQuery() {
        AppLogger.debug(TAG, new Object[]{"queryRecommendFriends"});
        restartLoader(R.id.id_query_rec_friends, null, new RecommendFriendsLoader(getContext(), this));
    }

    private void startContactQuery() {
        restartLoader(R.id.id_query_contact, null, new ContactFriendLoader(getContext(), this));
    }

    private void onContactFlagLoaded(Loader<Boolean> loader, Boolean result) {
        destroyLoader(loader.getId());
        // A null flag counts as false and hides the contact entry.
        getView().setContactFriendVisibility(result != null && result ? View.VISIBLE : View.GONE);
    }

    private void onRecommendFriendsLoaded(Loader<RecommendedFriends> loader, RecommendedFriends data) {
        destroyLoader(loader.getId());
        // Null data, from a missing cursor or an empty one, leaves the view untouched.
        if (data != null) {
            AppLogger.debug(TAG, new Object[]{"queryRecommendFriendsFinish ", data.summary});
            getView().showChoices(data.friendIds, data.summary);
        }
    }

    private static class RecommendedFriends {
        String[] friendIds;
        String summary;
    }

    @Override
    public void setProgress(int id) {
        // Used as a click dispatcher: each known view id opens its activity through
        // CampusActivityManager, and unknown ids do nothing.
        if (id == R.id.id_search) {
            Intent intent = new Intent(getContext(), ActMyFriendsSearch.class);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else if (id == R.id.id_new || id == R.id.id_new_friends) {
            // The new-friends list opens only after friend sync has finished; until then a toast
            // reports that sync is still running.
            if (LoochaSettings.syncFriendFinish) {
                Intent intent = new Intent(getContext(), ActNewFriendsList.class);
                CampusActivityManager.startIfAllowed(getContext(), intent);
            } else {
                ToastHelper.showToast(getContext(), R.string.id_sync_friends_running, Toast.LENGTH_SHORT, 1);
            }
        } else if (id == R.id.id_recommend) {
            Intent intent = new Intent(getContext(), ActNewFriends.class);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else if (id == R.id.id_buzzing_friends) {
            Intent intent = new Intent(getContext(), ActBuzzingFriends.class);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }else if (id == R.id.id_my_chat_room_list) {
            Intent intent = new Intent(getContext(), ActMyChatRoomList.class);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    @Override
    public int getCount() {
        return ProcessorRegistry.getProcessor(FriendProcessor2.class).countFriends(true);
    }

    @Override
    public void onFirstStart() {
        // The superclass start runs first, then the recommendation query, the selection at
        // position 1 and the contact query.
        super.onFirstStart();
        startRecommendQuery();
        getView().setSelection(1);
        startContactQuery();
        // Later changes to recommendations or contacts rerun the matching query through
        // onUriChange.
        registerObserver(ProviderUris.URI_FRIEND_RECOMMEND);
        registerObserver(CampusUris.CONTACT_QUERY);
    }
}
