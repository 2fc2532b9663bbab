/*
 * Shows pending login notices taken from LoginNoticeProcessor and handles what a user does with
 * one: open a chat or the accost dialog, open a profile, jump to a map position, delete it, or
 * measure the distance to it. The list is reloaded on every resume, and the host activity is
 * finished once no notice is left. Deletion goes through BuzzingDeleteLoader: deleteNotice
 * remembers the notice in selectedNotice, and onResult removes it from the list when the loader
 * reports back. Distance is computed by DistanceLoader off the main thread and handed to
 * showDistance.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog.LbsCallback;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.campuscloud.view.LoginNoticeView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

public class GroupHotViewHolder extends LoaderPresenter<LoginNoticeView> implements LbsCallback, LoaderResultView<LoginNoticeView>
        , com.teltano.loochadroid.campuscloud.presenter.LoginNoticeView<LoginNoticeView> {
    /**
     * Replaced on every resume; removeNotice sets it to null when the last notice goes, and
     * deleteNotice and removeNotice then treat null as a reason to finish.
     */
    private List<LoginNotice> notices = new ArrayList<>();
    BuzzingDeleteLoader deleteTask;
    /**
     * Holds the notice whose delete request is in flight, so onResult knows which one to drop.
     */
    private LoginNotice selectedNotice;

    @Override
    public void onResume() {
        super.onResume();
        // Reading on each resume picks up whatever the processor holds at that moment rather than
        // the list from the last visit.
        notices = LoginNoticeProcessor.getInstance().getNotices();
        // With nothing to show, the screen closes instead of displaying an empty list.
        if (notices.size() <= 0) {
            getContext().finish();
        } else {
            getView().setNotices(notices);
        }
    }

    @Override
    public void onFriendClick(FriendCache friend) {
        // A null friend is ignored.
        if (friend != null) {
            MediaResource selectedFriend = friend.toRecord();
            // Users who are not logged in are sent to login instead of a chat.
            if (LoochaSettings.isLoggedIn()) {
                FriendProcessor2 contactProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
                boolean sentContact = contactProcessor.isBlocked(selectedFriend.url);
                // the accost dialog comes first unless the friend is already blocked
                if (!sentContact && ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0")) {
                    new AccostDialog(getContext(), this, selectedFriend).showDialog();
                } else {
                    // NEW_TASK is needed because the chat is started from the application context,
                    // not from an activity.
                    Intent intent = new Intent(getContext(), ActPersonalChat.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("chat_friend", selectedFriend);
                    CampusActivityManager.startIfAllowed(BaseApplication.getInstance(), intent);
                }
            } else {
                CampusActivityManager.startLogin(getContext());
            }
        }
    }

    @Override
    public void updateFriendStatus(String blocked) {
        FriendProcessor2 contactProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        // The notice area is visible exactly when the given id is reported as blocked.
        boolean sentContact = contactProcessor.isBlocked(blocked);
        getView().setNoticeVisible(sentContact);
    }

    @Override
    public void removeNotice(LoginNotice notice) {
        if (notices != null) {
            // Removal matches by equals; when the last notice goes, the list is nulled and the
            // screen closes.
            notices.remove(notice);
            if (notices.size() > 0) {
                getView().setNotices(notices);
            } else {
                notices = null;
                getContext().finish();
            }
        } else {
            getContext().finish();
        }
    }

    @Override
    public void locateNotice(LoginNotice notice) {
        // Both coordinates must be present and pass the range check, otherwise the same
        // no-distance toast is shown; y is read as latitude and x as longitude throughout.
        if (!TextUtils.isEmpty(notice.x) && !TextUtils.isEmpty(notice.y)) {
            if (MapPresenter.isValidLatLng(ValueParser.parseDouble(notice.y), ValueParser.parseDouble(notice.x))) {

                Intent intent = new Intent(getContext(), ActHeartbeat.class);
                // The heartbeat screen receives the notice's user plus the parsed coordinates.
                intent.putExtra("cache_user", new FriendCache(notice.entity.getId(), notice.entity.name, notice.entity.avatar));
                intent.putExtra("latitude", ValueParser.parseDouble(notice.y));
                intent.putExtra("longitude", ValueParser.parseDouble(notice.x));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CampusActivityManager.startIfAllowed(getContext(), intent);

            } else {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.buzzing_without_distance), Toast.LENGTH_SHORT, 1);
            }

        } else {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.buzzing_without_distance), Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void deleteNotice(LoginNotice notice) {
        // Without a list or a notice there is nothing to delete, so the screen closes.
        if (notices != null && notice != null) {
            selectedNotice = notice;
            Bundle args = new Bundle();
            args.putString("userId", String.valueOf(notice.entity.getId()));
            // The delete loader is created once and reused for later deletions under the same
            // loader id.
            if (deleteTask == null)
                deleteTask = new BuzzingDeleteLoader(getContext(), this);
            getView().setTitle3(getContext().getString(R.string.process_now));
            restartLoader(R.id.id_delete_alert, args, deleteTask);
        } else {
            getContext().finish();
        }
    }

    @Override
    public void onClose() {
        // Unlike the empty-list paths, closing here also discards the processor's stored notices.
        LoginNoticeProcessor.getInstance().clear();
        getContext().finish();
    }

    @Override
    public void onCancel2(int type) {

    }

    @Override
    public void openProfile(FriendCache friend) {
        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cache_user", friend);
        CampusActivityManager.startIfAllowed(BaseApplication.getInstance(), intent);
    }

    @Override
    public void onResult(int id, int resultCode, Object data) {
        // Result codes: -2 and -1 show an error toast and close, 0 opens a chat with the returned
        // MediaResource, and any other code just closes.
        switch (resultCode) {
            case -2:
                ToastHelper.showToast(getContext(), getContext().getString(R.string.unknown_error), Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            case -1:
                ToastHelper.showToast(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            case 0:
                // Only on code 0 is data cast to a MediaResource; any other type here would throw.
                MediaResource friend = (MediaResource) data;
                Intent intent = new Intent(getContext(), ActPersonalChat.class);
                intent.putExtra("chat_friend", friend);
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
            default:
                getContext().finish();
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Loader<HttpResult<Void>> loader, HttpResult<Void> data) {
        // Runs whatever the result data holds: the loader is released, loading is hidden and the
        // remembered notice is removed.
        destroyLoader(loader.getId());
        getView().hideLoading();
        if (selectedNotice != null) {
            removeNotice(selectedNotice);
            // Cleared so a repeated delivery removes nothing more.
            selectedNotice = null;
        }
    }

    @Override
    public void queryDistance(LoginNotice notice) {
        // Coordinates are passed as raw strings and parsed inside the loader.
        Bundle args = new Bundle();
        args.putString("y", notice.y);
        args.putString("x", notice.x);
        restartLoader(R.id.id_get_display_diatance, args, new DistanceLoader(getContext(), this));
    }

    /**
     * Computes the distance to a notice's coordinates in the background and passes the text to
     * showDistance.
     */
    public static class DistanceLoader extends AsyncPresenterLoader {

        public DistanceLoader(Context context, GroupHotViewHolder presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return computeDistance();
        }

        // distance in meters to the notice's position, empty when unknown or beyond 1000
        public String computeDistance() {
            // Without a saved location no distance can be computed, so the empty string is
            // returned.
            if (LocationInfo.loadSaved() == null) return "";
            LatLng myLatlng = LocationInfo.loadSaved().toLatLng();
            double latitude = ValueParser.parseDouble(getArgs().getString("y"));
            double longitude = ValueParser.parseDouble(getArgs().getString("x"));
            LatLng latLng = new LatLng(latitude, longitude);
            // The cast truncates toward zero: 850.7 gives "850", 1000.9 gives 1000 and is kept,
            // 1001.2 gives 1001 and returns "".
            int distan = (int) DistanceUtil.getDistance(latLng, myLatlng);
            if (distan > 1000) {
                return "";
            } else {
                return String.valueOf(distan);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (String) data);
        }

        public void deliverResult(Loader<String> loader, String data) {
            // A result that arrives after the presenter is gone is dropped.
            if (getPresenter() != null) {
                GroupHotViewHolder preseter = (GroupHotViewHolder) getPresenter();
                preseter.showDistance(data);
            }
        }
    }

    void showDistance(String data) {
        // An empty distance also calls showNoticeAt(1); the text is set either way, blank in that
        // case.
        if (TextUtils.isEmpty(data)) {
            getView().showNoticeAt(1);
        }
        getView().setNoticeText(data);
    }

}
