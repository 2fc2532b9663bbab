/*
 * Shows the current user's friends' news feed as a lazily loaded page, under a cover-photo header
 * that scales when pulled. inflateContent wires the pull list, the cover, and the header avatar
 * and name, starts a photo load, registers the news adapter with MusicService and observes photo
 * changes. onDestroy undoes these steps. The first loadPage goes through startLoading, and later
 * calls refresh index "0" directly. onQueryResult switches the header hint between hidden, no data
 * and not logged in. Cover photos come from PhotoLoadTask, which reads stored photo changes and
 * asks the server only on the first load.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.drawable.LoadingDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.page.LazyLoadPage;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NotificationProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsNews;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FriendsNewsControl extends AbstractControlPullToRefresh implements LazyLoadPage {

    private AdapterSpaceMessage newsAdapter;
    /**
     * True until startLoading runs. isPageLoaded reports its inverse.
     */
    private boolean needsLoad = true;
    private PullToScaleView pullToScaleView;
    protected PhotoChangeLoadableImageView coverImage;
    protected View coverView;
    private UserAvatarView avatarView;
    private TextView nameView;
    /**
     * Holds the latest photo load. loadPhotos uses it to allow only one run at a time.
     */
    private PhotoLoadTask photoTask;

    public FriendsNewsControl(Context context) {
        super(context);
    }

    public FriendsNewsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadPage() {
        // The first call shows the loading indicator through startLoading. Later calls go straight
        // to requestData("0"), which also clears notices.
        if(needsLoad) {
          this.startLoading(false, false);
        }else{
            requestData("0");
        }
    }

    @Override
    public boolean isPageLoaded() {
        return !needsLoad;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_friend_news;
    }

    /**
     * Starts a new task only when none exists or the last one has finished, so observer callbacks
     * that arrive during a run are dropped. Passing true lets an empty local result fall back to a
     * server request.
     */
    private void loadPhotos(boolean isFirstTime){
        if(null == photoTask || photoTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
            photoTask = new PhotoLoadTask(isFirstTime);
            photoTask.execute(1);
        }
    }

    @Override
    public void inflateContent(Context context) {
        // Cleared before super.inflateContent, which presumably reads it, so the base class does not start
        // its own first request; loading waits for loadPage.
        setmFirstRequest(false);
        super.inflateContent(context);
        ((ListView) pullListView.getRefreshableView()).setDivider(null);
        ((ListView) pullListView.getRefreshableView()).setHeaderDividersEnabled(false);
        ((ListView) pullListView.getRefreshableView()).setVerticalScrollBarEnabled(false);
        // The list reports its pull distance to pullToScaleView. Below, coverImage is set as that
        // view's pulling listener, so the cover reacts to the pull.
        pullListView.setPullType(PullToRefreshBase.j.NOHEAD);
        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        pullListView.setPullYListener(pullToScaleView);
        coverImage = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        coverView = findViewById(R.id.id_loocha_space_cover);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),ActCampusPhotoWallEdit.class);
                intent.putExtra("userId", LoochaSettings.getLoginUserId());
                getContext().startActivity(intent);
            }
        });
        pullToScaleView.setOnPullToScaleViewPullingListener(coverImage);
        User user = LoochaSettings.getCurrentUser();
        // avatarView and nameView are set by getHeadView during super.inflateContent. They are
        // filled only when LoochaSettings.getCurrentUser() returns a user.
        if (user != null) {
            avatarView.setCacheUser(new CacheUser(user.getId(), user.name, user.avatar));
            nameView.setText(user.name);
        }
        // Passes true only here. Observer-triggered reloads pass false, so only this first load
        // can reach the server.
        loadPhotos(true);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(newsAdapter);
        }
        // Registered with descendants set to true, so any change under URI_PHOTO_CHANGE reloads
        // the cover photos. onDestroy unregisters it.
        getContext().getContentResolver().registerContentObserver(ProviderUris.URI_PHOTO_CHANGE, true, contentObserver);
    }


    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created on the first call and reused afterwards.
        if (null == newsAdapter) {

            newsAdapter = new AdapterFriendsNews(getContext());
        }
        return newsAdapter;
    }

    @Override
    public void onDestroy() {
        if(null != contentObserver){
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(newsAdapter);
        }
        if(null != coverImage){
            coverImage.release();
        }
        // Cancels a photo load that has not been cancelled yet, before the base teardown.
        if(photoTask != null && !photoTask.isCancelled()){
            photoTask.cancel(true);
            photoTask = null;
        }
        // Base teardown runs last, after this class's observer, listener and task are gone.
        super.onDestroy();
    }

    @Override
    protected Drawable getDividerDrawable() {
        return new ColorDrawable(getContext().getResources().getColor(R.color.space_message_divider));
    }

    @Override
    protected int getDividerHeight() {
        return 1;
    }

    @Override
    public int getAsyncQueryToken() {
        return 1209;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_FRIENDS_NEWS;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1210;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.URI_FRIENDS_NEWS_UPDATE;
    }

    @Override
    protected int getEmptyString() {
        return R.string.empty;
    }

    @Override
    public boolean hasHeaderLoading() {
        return true;
    }

    @Override
    public void requestData(String r) {
        if("0".equals(r)){
            // Only a first-page request ("0") clears the pending notices listed in the array.
            // Later pages leave them untouched.
            MessageNoticeManager.getInstance().clearNotices(new int[]{7});
        }
        super.requestData(r);
    }

    private boolean dataLoaded = false;

    @Override
    protected void onDataLoaded(int nGroup, boolean bByOthers) {
        if(bByOthers){
            dataLoaded = true;
        }
        super.onDataLoaded(nGroup, bByOthers);
    }

    @Override
    protected boolean showEmptyText() {
        return false;
    }

    public void startLoading(boolean forceLoad, boolean showIndicator) {
        // forceLoad lets the load run again after the first time. The loading text and spinning
        // drawable are set at once, but the request is posted 50 ms later.
        if (needsLoad || forceLoad) {
            needsLoad = false;
            if(loadingText != null) {
                loadingText.setText(com.teltano.loochashareutil.R.string.str_data_loading);
                LoadingDrawable smileyImage=new LoadingDrawable(getResources(), com.teltano.loochashareutil.R.drawable.ic_loading_circle_arrow);
                loadingText.setCompoundDrawablesWithIntrinsicBounds(smileyImage, null, null, null);
                smileyImage.start();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData("0");
                }
            }, 50);
        }
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        // Logged in: an empty cursor shows the no-data hint, and any other result, including null,
        // hides the header. Logged out: the hint always shows. The base handling runs after either
        // case.
        if(LoochaSettings.isLoggedIn()) {
            if (cursor != null && cursor.getCount() == 0) {
                showNoDataHint();
            } else {
                hideHeader();
            }
        }else{
            showNoDataHint();
        }
        super.onQueryResult(cursor);
    }

    @Override
    public View getHeadView() {
        // Besides the avatar and name, this sets headerView and loadingText. showNoDataHint,
        // hideHeader, startLoading and onClick rely on them, and header clicks reach this
        // control's onClick.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.empty_friends_new_header_view, null);
        avatarView = (UserAvatarView) header.findViewById(R.id.id_loocha_item_avatar);
        avatarView.bringToFront();
        nameView = (TextView) header.findViewById(R.id.id_loocha_item_name);
        headerView = header.findViewById(R.id.empty_header);
        headerView.setBackgroundColor(0);
        loadingText = (TextView) headerView.findViewById(com.teltano.loochashareutil.R.id.id_loading_text);
        headerView.setOnClickListener(this);
        return header;
    }

    private void showNoDataHint(){
        headerView.setVisibility(View.VISIBLE);
        if (loadingText != null) {
            if(LoochaSettings.isLoggedIn()) {
                // While refreshing, the loading text is kept, so "no data" appears only once a
                // refresh has ended.
                if(!refreshing) {
                    loadingText.setText(com.teltano.loochashareutil.R.string.str_no_data);
                    loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }else {
                loadingText.setText(R.string.not_login_yet);
                loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getEmptyView() {

        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_data, null);
        ((ImageView) emptyView.findViewById(com.teltano.loochashareutil.R.id.id_empty)).setBackgroundResource(R.drawable.empty_friendsnews);
        return emptyView;
    }

    @Override
    public void onClick(View v) {
        // Only header clicks are handled here. If logged out, the base handling still runs and
        // then CampusActivityManager.startLogin is called.
        if (headerView == v) {
            super.onClick(v);
            if(!LoochaSettings.isLoggedIn()) {
                CampusActivityManager.startLogin(getContext());
            }
        }
    }

    private View headerView;
    private TextView loadingText;
    /**
     * The Handler is bound to the looper of the thread that builds this view, so onChange and the
     * loadPhotos it triggers run on that thread.
     */
    private ContentObserver contentObserver =new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadPhotos(false);
        }
    };

    private class PhotoLoadTask extends BaseAsyncTask<String, Void, List<PhotoItem>> {

        private boolean fetchFromServer = false;
        public PhotoLoadTask(boolean fetchFromServer) {
            this.fetchFromServer = fetchFromServer;
        }

        @Override
        protected List<PhotoItem> doInBackground(String... params) {
            List<MContent> contents = NotificationProcessor.getInstance().queryPhotoChanges(LoochaSettings.getLoginUserId());
            List<PhotoItem> result = null;
            // With no stored changes the task returns null, which onPostExecute ignores. Only a
            // first-time task also asks the server for content.
            if(null == contents || contents.isEmpty()){
                if(fetchFromServer){
                    NotificationProcessor.getInstance().requestContents(getContext(),"0",null, String.valueOf(1603),LoochaSettings.getLoginUserId(),String.valueOf(8));
                }
            }else{
                List<String> ids = new ArrayList<>();
                result = new ArrayList<PhotoItem>();
                for (MContent content : contents) {
                    SyncFile file = (SyncFile) content.getBase();
                    // Skips entries with no file id or with a file id already seen, so each file
                    // is considered at most once.
                    if (null == file.getId() || ids.contains(file.getId())) {
                        continue;
                    }
                    ids.add(file.getId());
                    // Only entries that carry a message id become photo items, with the file type
                    // parsed as an Integer.
                    if (null != content.getMessageId() && !result.contains(file.uri)) {
                        result.add(new PhotoItem(file.uri, Integer.valueOf(file.type)));
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<PhotoItem> result) {
            // A null or empty list leaves the current cover photos in place.
            if (null != coverImage && result != null && !result.isEmpty()) {
                PhotoItem[] items = new PhotoItem[result.size()];
                result.toArray(items);
                coverImage.setPhotos(items);
            }
        }

    }
}
