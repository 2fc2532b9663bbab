/*
 * Presenter that feeds two data paths into one PhotoChangeView. The first is a cursor over the
 * friends-news URI, refreshed through FriendNewsManager. The second is a background
 * PhotoListLoader that turns the logged-in user's stored contents into a PhotoItem array.
 * onFirstStart starts that loader with update set to true and registers an observer on the
 * campus-space photo URI, and each later change there restarts it with update false. Results come
 * back through the private showPhotos, which destroys the loader and passes any non-null array to
 * the view, while load opens the edit screen for the logged-in user.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.view.PhotoChangeView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CampusPhotoWallFragment extends CursorListPresenter<PhotoChangeView> implements LoaderPresenter<PhotoChangeView> {

    /**
     * Runs loadPhotos off the main thread; being a static class, it reaches the presenter only
     * through getPresenter(), which calls the outer class's private showPhotos.
     */
    private static class PhotoListLoader extends AsyncPresenterLoader<PhotoItem[], CampusPhotoWallFragment> {

        public PhotoListLoader(Context context, CampusPhotoWallFragment presenter) {
            super(context, presenter);
        }

        @Override
        public PhotoItem[] loadInBackground() {
            return loadPhotos();
        }

        @Override
        public void onLoadFinished(Loader<PhotoItem[]> loader, PhotoItem[] photos) {
            deliverPhotos(loader, photos);
        }

        public PhotoItem[] loadPhotos() {
            // A Bundle with no "update" key reads as false, which skips the sync branch below.
            boolean isUpdate = getArgs().getBoolean("update");
            List<MContent> contents = SpaceMessageProcessor3.getInstance().listContentsByType(
                    LoochaSettings.getLoginUserId()
            );
            List<PhotoItem> photoList = null;
            if (null != contents && !contents.isEmpty()) {
                photoList = new ArrayList<PhotoItem>();
                //去掉重复内容
                List<String> urlList = new ArrayList<String>();
                for (MContent content : contents) {
                    SyncFile syncFile = (SyncFile) content.getBase();
                    // The id enters urlList before the message-id test, so for contents A (no
                    // message id), A (with one) and B, the second A is skipped.
                    if (syncFile.getId() != null && !urlList.contains(syncFile.getId())) {
                        urlList.add(syncFile.getId());
                        // Only contents with a message id become photos. The contains check
                        // compares a uri with PhotoItem objects.
                        if (content.getMessageId() != null && !photoList.contains(syncFile.uri)) {
                            photoList.add(new PhotoItem(syncFile.uri, Integer.valueOf(syncFile.type)));
                        }
                    }
                }
            } else if (isUpdate) {
                // Reached only when nothing is stored and update is true; the sync is requested,
                // yet this load still returns null.
                SpaceMessageProcessor3.getInstance().syncCampusSpace(getContext(), "0", null, String.valueOf(1603), LoochaSettings.getLoginUserId(), String.valueOf(8));
            }
            // Null when nothing was stored, leaving the view unchanged. Stored contents that all
            // fail the filters give an empty array, which is still shown.
            return (null != photoList) ? photoList.toArray(new PhotoItem[photoList.size()]) : null;
        }

        public void deliverPhotos(Loader<PhotoItem[]> loader, PhotoItem[] photos) {
            getPresenter().showPhotos(loader, photos);
        }
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Bundle args = new Bundle();
        // True lets this first load request a sync when no contents are stored yet.
        args.putBoolean("update", true);
        restartLoader(R.id.id_get_photos, args, new PhotoListLoader(getContext(), this));
        registerObserver(ContentUris2.campusSpacePhotoQueryUri);
    }

    @Override
    protected void onUriChange(Uri uri) {
        super.onUriChange(uri);
        // The test uses ==, so only that same Uri instance restarts the loader.
        if (uri == ContentUris2.campusSpacePhotoQueryUri) {
            Bundle args = new Bundle();
            // False keeps this reload from requesting another sync, even when nothing is stored.
            args.putBoolean("update", false);
            restartLoader(R.id.id_get_photos, args, new PhotoListLoader(getContext(), this));
        }
    }

    @Override
    public Uri getContentUri() {
        return ContentUris2.friendsNewsQueryUri;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        // No selection, so no arguments.
        return new String[0];
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        getView().setData(cursor, false);
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        return FriendNewsManager.getInstance().refreshFriendsNews(getRefreshMode());
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
        if (result.getEntity() != null) {
            // The entity is cast to Integer: -1 shows the toast, other values do nothing, and a
            // non-Integer entity throws ClassCastException.
            if ((Integer) result.getEntity() == -1) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void load() {
        Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
        intent.putExtra("userId", LoochaSettings.getLoginUserId());
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void showPhotos(Loader<PhotoItem[]> loader, PhotoItem[] photos) {
        // The loader is destroyed once its result arrives, so each later load needs the new
        // restartLoader call made in onFirstStart or onUriChange.
        destroyLoader(loader.getId());
        if (null != photos) {
            getView().showPhotos(photos);
        }
    }
}
