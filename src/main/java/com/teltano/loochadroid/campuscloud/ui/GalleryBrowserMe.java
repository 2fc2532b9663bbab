/*
 * Shows the photos of a space message with praise and comment counters, plus a delete action for
 * the publisher. Counts live on the CacheSpaceMessage entries of photoList, indexed like the
 * pager, and are redrawn by refreshPraiseState and refreshCommentCount. Two content observers feed
 * messageHandler. Realtime changes start RealtimeInfoTask, which writes fresh counts through
 * updateRealtimeInfo, and content changes start LoadStateTask while noCacheData is set. PraiseTask
 * requests a credit count for the photo and, on success, marks it praised; praiseDone holds back
 * the praise view until a load or praise finishes. All three tasks and both observers are released
 * in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryBrowserMe extends GalleryBrowser implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // Reloads the realtime info of the current photo
    private static final int MESSAGE_WHAT_ON_PAGE_SELECTED = 1;
    // Loads the locally cached state when no cache data was passed in
    private static final int MESSAGE_WHAT_INIT_LOAD_STATE = 2;

    /**
     * Indexed like the base class's cacheFiles: the same pager index selects a photo's counters
     * here and its image there.
     */
    private ArrayList<CacheSpaceMessage> photoList = new ArrayList<>();
    /**
     * Taken from the intent and compared with the login user in onCreate; LoadStateTask overwrites
     * it from the local row.
     */
    private String spacePublisherId;

    // 删除
    private ImageView deleteButton;
    private View divider;
    private CustomDialog deleteDialog;

    // 点赞
    private View preferButton;
    private ImageView preferIcon;
    private TextView preferCount;
    /**
     * True when the caller passed no cached message data; delete, praise and comment clicks are
     * ignored until LoadStateTask finds a local row and clears it.
     */
    private boolean noCacheData = false;
    private GalleryBrowserMe.PraiseTask praiseTask;
    private RealtimeInfoTask realtimeInfoTask;
    private GalleryBrowserMe.LoadStateTask loadStateTask;

    // 评论
    private View commentButton;
    private ImageView commentIcon;
    private TextView commentCount;
    private boolean showComments = false;
    /**
     * Gates refreshPraiseState: reset on every pager scroll-state change, set once getPhotoUrl's
     * load or a PraiseTask finishes.
     */
    private boolean praiseDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Replaces the empty default list; the counter code indexes into it by pager position, so
        // it needs an entry for each page.
        photoList = (ArrayList<CacheSpaceMessage>) intent
                .getSerializableExtra("spacemessage_photo_list");
        spacePublisherId = intent.getStringExtra("space_publisher_id");
        noCacheData = intent.getBooleanExtra("no_cache_data", false);
        showComments = intent.getBooleanExtra("show_comments", false);

        // Only the publisher gets the delete button; for anyone else, deleteButton and divider
        // stay null.
        if (LoochaSettings.getLoginUserId().equals(spacePublisherId)) {
            divider = findViewById(R.id.id_divider_2);
            divider.setVisibility(View.VISIBLE);
            deleteButton = (ImageView) findViewById(R.id.id_img_delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }
        preferButton = findViewById(R.id.ic_img_prefer);
        preferIcon = (ImageView) findViewById(R.id.ic_img_prefer_logo);
        preferCount = (TextView) findViewById(R.id.ic_img_prefer_num);
        commentButton = findViewById(R.id.ic_img_comment);
        commentIcon = (ImageView) findViewById(R.id.ic_img_comment_logo);
        commentCount = (TextView) findViewById(R.id.ic_img_comment_num);

        preferButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(initialIndex);
        // Loads the initial message in the background; when it finishes, it sets praiseDone and
        // posts a local-state reload.
        getPhotoUrl(initialIndex);
        // praiseDone is still false here, so this draws nothing yet; only the comment counter is
        // filled now.
        refreshPraiseState();
        refreshCommentCount();
        // Descendant URIs are observed too; realtime changes reload counts from the server, and
        // content changes rerun the local-state load.
        getContentResolver().registerContentObserver(
                ContentUris2.spaceRealtimeUri, true, praiseObserver);
        getContentResolver().registerContentObserver(
                ContentUris2.spaceContentUri, true, commentObserver);
        // Starts the local-state load; the handler drops it unless noCacheData is set.
        messageHandler.sendEmptyMessage(MESSAGE_WHAT_INIT_LOAD_STATE);
    }

    /**
     * Base-class hook returning the photo-wall pager layout resource.
     */
    @Override
    protected int showLoading() {
        return R.layout.layout_image_pager_photo_wall;
    }

    @Override
    protected void onDestroy() {
        // Observers are unregistered first, so content changes during teardown post no new handler
        // messages.
        if (praiseObserver != null) {
            getContentResolver().unregisterContentObserver(praiseObserver);
        }
        if (commentObserver != null) {
            getContentResolver().unregisterContentObserver(commentObserver);
        }
        super.onDestroy();

        // cancel(true) may interrupt a running request; the null checks cover tasks that were
        // never started.
        if (praiseTask != null && !praiseTask.isCancelled()) {
            praiseTask.cancel(true);
            praiseTask = null;
        }

        if (realtimeInfoTask != null && !realtimeInfoTask.isCancelled()) {
            realtimeInfoTask.cancel(true);
            realtimeInfoTask = null;
        }

        if (loadStateTask != null && !loadStateTask.isCancelled()) {
            loadStateTask.cancel(true);
            loadStateTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_img_delete) {
            // Ignored until LoadStateTask clears noCacheData.
            if (!noCacheData)
                getDeleteDialog().show();
        } else if (v.getId() == R.id.ic_img_prefer) {
            int currentIndex = viewPager.getCurrentItem();
            // Skipped when the photo is already praised. A pending earlier PraiseTask is cancelled
            // without interruption, so AsyncTask skips its onPostExecute and its result is
            // discarded.
            if (!noCacheData && photoList.get(currentIndex) != null && !photoList.get(currentIndex).praised) {
                if (praiseTask != null && !praiseTask.isCancelled()) {
                    praiseTask.cancel(false);
                }
                praiseTask = new PraiseTask(currentIndex, photoList.get(currentIndex).messageId);
                praiseTask.execute();
            }
        } else if (v.getId() == R.id.ic_img_comment) {
            int index = viewPager.getCurrentItem();
            CacheSpaceMessage photo = photoList.get(index);
            if (!noCacheData && photo != null) {
                Intent intent = new Intent();
                intent.setClass(this, ActCampusPhotoCommentSend.class);
                intent.putExtra("space_publisher_id", spacePublisherId);
                intent.putExtra("space_owner_id", photo.ownerId);
                intent.putExtra("message_type", photo.messageType);
                intent.putExtra("space_type", photo.spaceType);
                intent.putExtra("space_id", photo.messageId);
                // The enterprise id is fixed to "1" here rather than taken from the photo.
                intent.putExtra("enterprise_id", "1");
                intent.putExtra("show_input_keyboard", false);
                CampusActivityManager.startIfAllowed(this, intent);
            }
        } else if (v.getId() == R.id.ic_img_download) {
            super.onClick(v);
        } else {
            // Any other click runs the base behaviour and then toggles the praise and comment
            // bars, each flipped independently from its own current visibility.
            super.onClick(v);
            if (preferButton.getVisibility() != View.VISIBLE) {
                preferButton.setVisibility(View.VISIBLE);
            } else {
                preferButton.setVisibility(View.GONE);
            }
            if (commentButton.getVisibility() != View.VISIBLE) {
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the button to clickable and unpraised, then switches it to praised and not clickable
     * for a praised photo, so a failed request leaves it usable again. The count shows "0" for
     * zero or negative values: praiseCount -1 prints "0", while 12 prints "12".
     */
    private void refreshPraiseState() {
        // Until praiseDone is set, the praise view keeps whatever it last showed.
        if (praiseDone) {
            preferButton.setClickable(true);
            preferIcon.setImageResource(R.drawable.ic_photowall_praise_unselect);
            int currentIndex = viewPager.getCurrentItem();
            String countText = "0";
            CacheSpaceMessage spaceMessage = photoList.get(currentIndex);
            if (spaceMessage != null) {
                if (spaceMessage.praised) {
                    preferButton.setClickable(false);
                    preferIcon.setImageResource(R.drawable.ic_photowall_praise_select);
                }
                countText = spaceMessage.praiseCount > 0 ? String.valueOf(spaceMessage.praiseCount)
                        : countText;
            }
            preferCount.setText(countText);
        }
    }

    /**
     * Same "0" fallback as the praise counter, read at the current pager index.
     */
    private void refreshCommentCount() {
        int currentIndex = viewPager.getCurrentItem();
        String countText = "0";
        CacheSpaceMessage spaceMessage = photoList.get(currentIndex);
        if (spaceMessage != null)
            countText = spaceMessage.commentCount > 0 ? String.valueOf(spaceMessage.commentCount)
                    : countText;
        commentCount.setText(countText);

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The argument is the scroll state, not a page index; 0 is ViewPager.SCROLL_STATE_IDLE, so
     * counters refresh once the pager settles.
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        // Every state change, including the start of a drag, holds back praise redraws until a new
        // load sets praiseDone again.
        praiseDone = false;
        if (position == 0) {
            refreshPraiseState();
            refreshCommentCount();
            // A queued realtime reload is dropped, since getPhotoUrl is about to load the page
            // that settled.
            messageHandler.removeMessages(MESSAGE_WHAT_ON_PAGE_SELECTED);
            getPhotoUrl(viewPager.getCurrentItem());
        }
    }

    /**
     * Runs on LoochaExecutor off the main thread, with the page position fixed when this is
     * called.
     */
    private void getPhotoUrl(final int position) {
        LoochaExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CacheSpaceMessage photo = photoList.get(position);
                try {
                    SpaceMessageProcessor3.getInstance().loadSpaceMessage(BaseApplication.getInstance(), photo.messageId, photo.ownerId, photo.spaceType, photo.messageType, "0");
                    // Written from the worker thread after a successful load; on failure the
                    // exception is printed and praiseDone keeps its value.
                    praiseDone = true;
                    // Called directly, which posts MESSAGE_WHAT_INIT_LOAD_STATE to messageHandler,
                    // so the follow-up runs on the main thread.
                    commentObserver.onChange(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built once; confirm dismisses the dialog before deleting the current page, and cancel just
     * closes it.
     */
    private CustomDialog getDeleteDialog() {
        if (deleteDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitleRes(R.string.menu_dialog_default_title);
            builder.setMessageRes(R.string.tips_delete_photo);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteCurrentPhoto();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            deleteDialog = builder.create();
        }
        return deleteDialog;
    }

    /**
     * Removes the same pager index from cacheFiles and photoList and submits the removal record.
     * It then closes the screen if no photo remains, or redraws the pager otherwise. Exceptions
     * are printed and swallowed.
     */
    private void deleteCurrentPhoto() {
        try {
            int pos = viewPager.getCurrentItem();
            cacheFiles.remove(pos);
            CacheSpaceMessage photo = photoList.remove(pos);

            shareToSpace(photo);

            if (cacheFiles.isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the removed photo's id, types, enterprise id and status into a SpaceMessage and
     * queues it alone with UploadManager.
     */
    private void shareToSpace(CacheSpaceMessage photo) {
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.setMessage(photo.messageId);
        spaceMessage.setSpace_type(photo.spaceType);
        spaceMessage.setMessage_type(photo.messageType);
        spaceMessage.setEnterprise_id(photo.enterpriseId);
        spaceMessage.setStatus(photo.status);

        List<Object> list = new ArrayList<Object>();
        list.add(spaceMessage);
        UploadManager.getInstance().submit(list);
    }

    /**
     * Created with the activity, so it dispatches on the main thread where the tasks are started
     * and the views are touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_ON_PAGE_SELECTED:
                    loadRealtimeInfo();
                    break;
                case MESSAGE_WHAT_INIT_LOAD_STATE:
                    // Once LoadStateTask clears noCacheData, later content changes no longer
                    // reload local state.
                    if (noCacheData) {
                        loadLocalState();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ContentObserver praiseObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Removing before sending collapses a burst of change notifications into one pending
            // reload.
            messageHandler.removeMessages(MESSAGE_WHAT_ON_PAGE_SELECTED);
            messageHandler.sendEmptyMessage(MESSAGE_WHAT_ON_PAGE_SELECTED);
        }
    };

    private ContentObserver commentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Same coalescing as praiseObserver, applied to the local-state load.
            messageHandler.removeMessages(MESSAGE_WHAT_INIT_LOAD_STATE);
            messageHandler.sendEmptyMessage(MESSAGE_WHAT_INIT_LOAD_STATE);
        }
    };

    /**
     * Cancels any earlier fetch with interruption and creates one for the current page; when that
     * page has no photo entry, the new task is never executed.
     */
    private void loadRealtimeInfo() {
        if (realtimeInfoTask != null && !realtimeInfoTask.isCancelled()) {
            realtimeInfoTask.cancel(true);
            realtimeInfoTask = null;
        }
        realtimeInfoTask = new RealtimeInfoTask(this);
        if (viewPager != null && photoList.get(viewPager.getCurrentItem()) != null)
            realtimeInfoTask.execute(photoList.get(viewPager.getCurrentItem()).messageId);
    }

    /**
     * Always loads the photo at initialIndex, not the current page, matching the entry
     * LoadStateTask writes its results into.
     */
    private void loadLocalState() {
        if (loadStateTask != null && !loadStateTask.isCancelled()) {
            loadStateTask.cancel(true);
            loadStateTask = null;
        }
        loadStateTask = new LoadStateTask();
        if (viewPager != null && photoList.get(initialIndex) != null) {
            CacheSpaceMessage photo = photoList.get(initialIndex);
            loadStateTask.execute(photo.messageId, photo.ownerId);

        }
    }

    /**
     * Keeps the page index it was created for, so its result lands on that photo even if the pager
     * has moved on.
     */
    private class PraiseTask extends AsyncTask<String, Integer, Object> {
        private int position;
        private String spaceId;

        public PraiseTask(int position, String spaceId) {
            super();
            this.position = position;
            this.spaceId = spaceId;
        }

        @Override
        protected Object doInBackground(String... urls) {
            return sendPraiseRequest(urls);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a requesting label and blocks further taps until refreshPraiseState re-enables
            // the button.
            preferCount.setText(R.string.requesting);
            preferButton.setClickable(false);
        }

        /**
         * Returns a UserCreditCount on success and the string "64" when a ServerResponseException
         * carries that status message. Every other failure gives null.
         */
        protected Object sendPraiseRequest(String... urls) {
            Object ret = null;
            try {
                ret = SpaceMessageProcessor3.getInstance().loadCreditCount(
                        BaseApplication.getInstance(), spaceId);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    ServerResponseException ex = (ServerResponseException) e;
                    ret = ex.getStatusMessage();
                    if (String.valueOf(64).equals(ret)) {
                        return ret;
                    }
                }
                ret = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                Context context = BaseApplication.getInstance();
                // Example: with local praiseCount 4 and server count "7", 7 is stored; an
                // unparseable server count stores 4 + 1 = 5. A blank count leaves the photo
                // untouched.
                if (result != null && result instanceof UserCreditCount) {
                    int count;
                    UserCreditCount userCreditCount = (UserCreditCount) result;
                    if (!StringUtils.isBlank(userCreditCount.count)) {
                        count = photoList.get(position).praiseCount + 1;
                        try {
                            count = Integer.parseInt(userCreditCount.count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        photoList.get(position).praiseCount = count;
                        photoList.get(position).praised = true;
                        // Persists the new count and praised flag through the database helper's
                        // async runner.
                        DatabaseHelper.getInstance().runAsync(
                                new SpaceMessageProcessor3.SaveCreditCountTask(spaceId, String
                                        .valueOf(count), "true"));
                    }
                } else if (String.valueOf(64).equals(result)) {
                    ToastHelper.showToast(context, getResources().getString(
                            R.string.haspraised), Toast.LENGTH_SHORT, 1);
                } else {
                    ToastHelper.showToast(context, context.getResources().getString(
                            R.string.requestfailed), Toast.LENGTH_SHORT, 1);
                }
                // Set on every outcome, so refreshPraiseState redraws and restores clickability
                // after a failure too.
                praiseDone = true;
                refreshPraiseState();

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a message's cached row and image list on a worker thread and applies them on the main
     * thread. It fills photoList's initialIndex entry and may replace the pager contents.
     */
    private class LoadStateTask extends AsyncTask<String, Integer, Boolean> {
        private SyncFileCache loadedCache;

        @Override
        protected Boolean doInBackground(String... ids) {
            return queryLocalState(ids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onStateLoaded(result);
        }

        /**
         * ids holds the message id, then the owner id. hasData turns true whenever the cursor has
         * a first row, even if no image content is found.
         */
        protected Boolean queryLocalState(String... ids) {
            boolean hasData = false;
            String messageId = ids[0];
            String owerId = ids[1];
            Cursor cursor = SpaceMessageProcessor3.getInstance().queryMessagesOrFriends(BaseApplication.getInstance(), messageId, owerId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int praiseCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
                    int praised = cursor.getInt(cursor.getColumnIndex("_commendationed"));
                    int commentCount = cursor.getInt(cursor.getColumnIndex("_comment_count"));
                    // Overwrites the publisher id from the local row; the delete button was
                    // already decided in onCreate.
                    spacePublisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
                    SpaceRealtimeInfo info = new SpaceRealtimeInfo();
                    info.setCommendation_count(String.valueOf(praiseCount));
                    info.setCommendation_flag(String.valueOf(praised));
                    CacheSpaceMessage photo = photoList.get(initialIndex);
                    // Any non-zero praised column counts as praised.
                    photo.praised = (praised == 0) ? false : true;
                    photo.praiseCount = praiseCount;
                    photo.commentCount = commentCount;
                    // This query runs in doInBackground; cacheFiles is only changed later in
                    // onStateLoaded on the main thread.
                    List<MContent> contents = SpaceMessageProcessor3.getInstance().getMContentsByTypes(messageId, String.valueOf(7), String.valueOf(34), 3, 5);
                    if (contents != null && !contents.isEmpty()) {
                        List<SyncFile> caches = new ArrayList<SyncFile>();
                        SyncFile file = null;
                        for (MContent c : contents) {
                            file = (SyncFile) c.getBase();
                            if (String.valueOf(3).equals(file.type)) {
                                file.messageId = messageId;
                                caches.add(file);
                                // Only the first image file replaces the shown photos
                                SyncFileCache cache = null;
                                if (StringUtils.isBlank(file.file_id)) {
                                    cache = new SyncFileCache(file.local_uri, file, 0);
                                    cache.id = cache.hashCode();
                                } else {
                                    cache = new SyncFileCache(file.local_uri, file, 0);
                                    cache.id = cache.hashCode();
                                }
                                // The pager is left with exactly one entry, the first content of
                                // type 3. It is put in place and the adapter told in onStateLoaded.
                                loadedCache = cache;
                                break;
                            }
                        }

                    }
                    hasData = true;
                }
                // Closed only on the non-null branch; a null cursor yields false.
                cursor.close();
            }
            return hasData;
        }

        /**
         * On the main thread, clears noCacheData, which enables the click actions and stops
         * further local-state reloads. It then redraws the counters, swaps in the loaded image
         * when one was found, and opens the comment screen if the intent asked for it.
         */
        protected void onStateLoaded(Boolean result) {
            if (result) {
                noCacheData = false;
                refreshPraiseState();
                refreshCommentCount();
                if (loadedCache != null) {
                    cacheFiles.clear();
                    cacheFiles.add(loadedCache);
                }
                adapter.notifyDataSetChanged();
                if (showComments)
                    onClick(commentButton);
            }
        }
    }

    /**
     * Ignored while a PraiseTask is running, so its requesting state and result are not
     * overwritten by a server snapshot. Applies to the page current at delivery time.
     */
    public void updateRealtimeInfo(SpaceRealtimeInfo realtimeInfo) {
        if (praiseTask == null || praiseTask.getStatus() != AsyncTask.Status.RUNNING) {
            CacheSpaceMessage photo = photoList.get(viewPager.getCurrentItem());
            // Only "0" means not praised; any other flag, null included, counts as praised.
            photo.praised = ("0".equals(realtimeInfo.getCommendation_flag())) ? false : true;
            try {
                photo.praiseCount = Integer.parseInt(realtimeInfo.getCommendation_count());
            } catch (NumberFormatException e) {
                // keep the previous count
            }
            try {
                photo.commentCount = Integer.parseInt(realtimeInfo.getComment_count());
            } catch (NumberFormatException e) {
                // keep the previous count
            }
            refreshPraiseState();
            refreshCommentCount();
        }
    }

    /**
     * Static with a weak activity reference, so a slow fetch does not keep a finished activity
     * alive.
     */
    private static class RealtimeInfoTask extends AsyncTask<String, Integer, SpaceRealtimeInfo> {
        private WeakReference<GalleryBrowserMe> activityRef;

        public RealtimeInfoTask(GalleryBrowserMe activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected SpaceRealtimeInfo doInBackground(String... params) {
            return fetchRealtimeInfo(params);
        }

        @Override
        protected void onPostExecute(SpaceRealtimeInfo result) {
            applyRealtimeInfo(result);
        }

        /**
         * Returns null for a missing or blank id and for any exception; applyRealtimeInfo then
         * ignores it.
         */
        protected SpaceRealtimeInfo fetchRealtimeInfo(String... params) {
            try {
                if (params.length > 0 && !StringUtils.isBlank(params[0]))
                    return SpaceMessageProcessor3.getInstance().getRealtimeInfo(params[0]);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Drops the result when it is null or the activity has been garbage-collected.
         */
        protected void applyRealtimeInfo(SpaceRealtimeInfo result) {
            try {
                if (result != null && activityRef != null && activityRef.get() != null)
                    activityRef.get().updateRealtimeInfo(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
