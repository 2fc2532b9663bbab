/*
 * Shows the header of one information item: its image, title, text and the praise, comment and
 * share buttons. Content arrives through the async query on INFORMATION_CONTENT_QUERY.
 * onQueryResult decodes the stored JSON blob into NewsContents, overlays the count and flag
 * columns, and passes the result to the query-complete listener. InfoCommentControl then calls
 * setNewsContent and bindContents with it. realtimeInfo, set by setNewsContent, is the shared
 * state that the count accessors, button refreshes and task callbacks read and write; new counts
 * are written back through WaterfallProcessor.UpdateCountsTask. Two content observers re-run the
 * query or re-read realtime counts. They are registered in inflateContent and removed in onShow,
 * which also cancels running tasks.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;

public class InfoContentDetailControl extends AbstractAsyncControl implements View.OnClickListener, ShareCallback {

    protected LoadableImageView imageView;
    protected TextView preferButton, commentButton, shareButton;
    private ShareDialog shareDialog;
    protected String infoId;
    protected String type, code;
    /**
     * -1 means no flow was set. bindContents hides the title view when this is still -1 and
     * newType is blank.
     */
    private int flowId = -1;
    private NewsContents newsContents;
    /**
     * Stays null until setNewsContent gets non-null content. refreshPraiseButton,
     * refreshShareButton, updateRealtimeInfo and updateCommentCount read it without a null check,
     * so they must run after that.
     */
    protected SpaceRealtimeInfo realtimeInfo;
    private RealtimeInfoTask realtimeTask;
    /**
     * Set on the share dialog before it is shown. onComplete does not check which tag it receives.
     */
    private String shareTag = "info_content_share";
    private TextView titleText, contentText, countView;
    private LinearLayout contentLayout;
    protected String newType;
    private View titleView;
    private String imageType;
    private ShareTask shareTask;
    private PraiseTask preferTask;

    /**
     * Created with a Handler on the thread that builds the control, so onChange runs there. Any
     * change under spaceRealtimeUri re-reads the counts in the background.
     */
    private ContentObserver realtimeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            getRealtimeInfo();
        }
    };
    private ContentObserver detailObserver = null;

    public InfoContentDetailControl(Context context) {
        super(context);
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        titleView = findViewById(R.id.id_button_content_title);
        // Subclasses can supply another image view through this method. The default must be a
        // LoadableBigImageView, because bindImages casts imageView to that type.
        imageView = beginLeftSwitch();
        countView = (TextView) findViewById(R.id.id_layout_indicator_count);
        titleText = (TextView) findViewById(R.id.id_textview_info_title);
        preferButton = (TextView) findViewById(R.id.id_button_prefer);
        commentButton = (TextView) findViewById(R.id.id_button_comment);
        shareButton = (TextView) findViewById(R.id.id_button_share);
        contentLayout = (LinearLayout) findViewById(R.id.id_layout_content);
        contentText = (TextView) findViewById(R.id.id_textview_info_content);
        titleView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        preferButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // Registered only after the views are found, because the observer callbacks end in view
        // updates.
        registerObservers();
    }

    protected LoadableImageView beginLeftSwitch() {
        return (LoadableBigImageView) findViewById(R.id.id_gallery_image_content);
    }

    /**
     * Requests the news content for the current id and type in the background.
     */
    public void loadContent() {
        // The task calls fetchNewsContents with infoId and type and returns null. Any content it
        // produces reaches the view only through a later query, such as the one detailObserver
        // starts when the provider reports a change.
        shareTask = new ShareTask();
        shareTask.execute(new String[]{infoId, type});
    }

    protected void refreshPraiseButton() {
        // The button reads "has praised" and is disabled only when the user is logged in and the
        // flag is exactly "true". In every other case it can be pressed again.
        if (LoochaSettings.isLoggedIn() && "true".equals(realtimeInfo.getCommendation_flag())) {
            preferButton.setText(getContext().getResources().getString(R.string.haspraised));
            preferButton.setClickable(false);
        } else {
            preferButton.setText(getContext().getResources().getString(R.string.praised));
            preferButton.setClickable(true);
        }
    }

    protected void refreshCommentButton() {

    }

    protected void refreshShareButton() {
        // Only the text changes; the share button stays clickable in both branches.
        if (LoochaSettings.isLoggedIn() && "true".equals(realtimeInfo.getShare_flag())) {
            shareButton.setText(getContext().getResources().getString(R.string.hasshared));
        } else {
            shareButton.setText(getContext().getResources().getString(R.string.share));
        }
    }

    /**
     * 页面绑定
     *
     * @param contents
     */
    public void bindContents(NewsContents contents) {
        // When no newType was given, it is derived from the content's cid, so the title link can
        // still open the matching screen.
        if (StringUtils.isBlank(newType) && contents != null) {
            if (!StringUtils.isBlank(contents.getCid())) {
                newType = WaterfallProcessor.getInstance().toTypeId(contents.getCid());
            }
        }
        if (StringUtils.isBlank(newType) && flowId == -1) {
            titleView.setVisibility(View.GONE);
        }
        //加载图片
        if (contents != null) {
            // Only the first image is loaded. The count badge appears for two or more images: with
            // 3 images it shows multi_photo_count formatted with "3", and with 1 image it is
            // hidden.
            if (!contents.getAllimg().isEmpty()) {
                bindImages(contents);
                imageView.setVisibility(View.VISIBLE);
                if (contents.getAllimg().size() > 1) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(contents.getAllimg().size())));
                } else {
                    countView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
            //加载文字
            if (String.valueOf(36).equals(type)) {
                titleText.setText(Html.fromHtml("<br>"+"<b>"+contents.getTitle()+"</b>"+"<br><br>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+contents.getContent().trim()));
                titleText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }else {
                if (StringUtils.isBlank(contents.getTitle())) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(contents.getTitle());
                    titleText.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isBlank(contents.getContent())) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentText.setText(contents.getContent());
                }
            }
            // Runs last, after the text is bound. Its copy into realtimeInfo also refreshes the
            // buttons.
            updateRealtimeInfo(contents.getRealtimeInfo());
        }
    }

    protected void bindImages(NewsContents contents) {
        ((LoadableBigImageView) imageView).setLoadsmImage(StringUtils.isBlank(imageType) || !DownloadConstants.ImageSize.MIDDLE.toString().equals(imageType));
        imageView.loadImage(contents.getAllimg().get(0).getImg());
    }

    private void updateRealtimeInfo(SpaceRealtimeInfo info) {
        // Copies the values field by field into the existing realtimeInfo instead of replacing it.
        // That object is the same one held by newsContents and passed to the share dialog, so they
        // see the new counts. Null info leaves the buttons unchanged.
        if (info != null) {
            this.realtimeInfo.setCommendation_count(info.getCommendation_count());
            this.realtimeInfo.setCommendation_flag(info.getCommendation_flag());
            this.realtimeInfo.setComment_count(info.getComment_count());
            this.realtimeInfo.setShare_count(info.getShare_count());
            this.realtimeInfo.setShare_flag(info.getShare_flag());
            refreshPraiseButton();
            refreshCommentButton();
            refreshShareButton();
        }
    }

    private ShareDialog getShareDialogZone() {
        // The dialog is created once, but the contents and processor are set again on every call,
        // so it always shares the latest newsContents and reports back to onComplete.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        shareDialog.setNewsContents(newsContents);
        shareDialog.setProcessor(this);
        return shareDialog;
    }

    @Override
    public int getAsyncQueryToken() {
        return 60002;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.INFORMATION_CONTENT_QUERY;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_content_comment_head;
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        NewsContents newsContents = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("_news_content"));
                String commendation_count = String.valueOf(cursor.getInt(cursor
                        .getColumnIndex("_commendation_count")));
                String commendation_flag = String.valueOf(cursor.getString(cursor
                        .getColumnIndex("_commendationed")));
                String comment_count = String.valueOf(cursor.getInt(cursor
                        .getColumnIndex("_comment_count")));
                String share_count = String.valueOf(cursor.getInt(cursor
                        .getColumnIndex("_share_count")));
                String share_flag = String.valueOf(cursor.getString(cursor
                        .getColumnIndex("_shared")));
                try {
                    newsContents = JsonSerializer.fromJsonBytes(blob, NewsContents.class);
                    if (newsContents != null) {
                        // Makes sure a realtime info object exists so the cursor's column values
                        // can be stored on it.
                        if (newsContents.getRealtimeInfo() == null) {
                            newsContents.setRealtimeInfo(new SpaceRealtimeInfo());
                        }
                        newsContents.getRealtimeInfo().setCommendation_flag(commendation_flag);
                        newsContents.getRealtimeInfo().setCommendation_count(commendation_count);
                        newsContents.getRealtimeInfo().setComment_count(comment_count);
                        newsContents.getRealtimeInfo().setShare_flag(share_flag);
                        newsContents.getRealtimeInfo().setShare_count(share_count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newsContents != null) {
                    notifyQueryComplete(newsContents);
                }
            } else {
                notifyQueryComplete(null);
            }
            cursor.close();
        }
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrentShareCount() {
        return realtimeInfo == null ? "0" : realtimeInfo.getShare_count();
    }

    public void setCurrentShareCount(String shareCount) {
        if (realtimeInfo != null) {
            realtimeInfo.setShare_count(shareCount);
        }
    }

    public String getCurrentCommentCount() {
        return realtimeInfo == null ? "0" : realtimeInfo.getComment_count();
    }

    public void setCurrentCommentCount(String commentCount) {
        if (realtimeInfo != null)
            realtimeInfo.setComment_count(commentCount);
    }

    public String getCurrentPraisedCount() {
        return realtimeInfo == null ? "0" : realtimeInfo.getCommendation_count();
    }

    public void setCurrentPraisedCount(String praiseCount) {
        if (realtimeInfo != null)
            realtimeInfo.setCommendation_count(praiseCount);
    }

    public void setNewsContent(NewsContents newsContents) {
        this.newsContents = newsContents;
        if (this.newsContents != null) {
            realtimeInfo = this.newsContents.getRealtimeInfo();
            if (realtimeInfo == null) {
                realtimeInfo = new SpaceRealtimeInfo();
            }
        }
    }

    public void decrementCommentCount() {
        int commentCount = 0;
        try {
            // A count that cannot be parsed is treated as 0, and 0 is never decremented, so the
            // count cannot go negative. For example, "5" becomes 4 and is then persisted.
            commentCount = Integer.parseInt(realtimeInfo.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (commentCount != 0) {
            commentCount--;
            updateCommentCount(commentCount);
        }
    }

    public void updateCommentCount(int count) {
        // Persists all three current counts for infoId in the background, not only the comment
        // count.
        realtimeInfo.setComment_count(String.valueOf(count));
        refreshCommentButton();
        DatabaseHelper
                .getInstance()
                .runAsync(
                        new WaterfallProcessor.UpdateCountsTask(infoId, realtimeInfo.getCommendation_count(), realtimeInfo.getComment_count(), realtimeInfo
                                .getShare_count()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_button_content_title:
                // Uses the fragment's activity when there is one; otherwise the context must
                // itself be an Activity.
                Activity activity = getFragment() != null ? getFragment().getActivity() : (Activity) getContext();
                if (!StringUtils.isBlank(newType)) {
                    // newType must be numeric, because it is parsed as an int screen type.
                    CampusHelper.openScreening(activity, Integer.parseInt(newType), CampusHelper.getTypeLabelByKey
                            (newType));
                }
                break;
            case R.id.id_gallery_image_content:
                if (newsContents != null) {
                    // Builds one gallery entry per image. uri and local_uri use md_img when it is
                    // present and fall back to img; sub_uri uses sm_img with the same fallback.
                    ArrayList<SyncFile> syncFileList = new ArrayList<SyncFile>();
                    for (NewsImage image : newsContents.getAllimg()) {
                        SyncFile syncFile = new SyncFile();
                        if (!TextUtils.isEmpty(image.getMd_img())) {
                            syncFile.uri = image.getMd_img();
                        } else {
                            syncFile.uri = image.getImg();
                        }

                        if (!TextUtils.isEmpty(image.getSm_img())) {
                            syncFile.sub_uri = image.getSm_img();
                        } else {
                            syncFile.sub_uri = image.getImg();
                        }

                        if (!TextUtils.isEmpty(image.getMd_img())) {
                            syncFile.local_uri = image.getMd_img();
                        } else {
                            syncFile.local_uri = image.getImg();
                        }

                        syncFile.type = String.valueOf(3);
                        syncFileList.add(syncFile);
                    }
                    FileOpener.openGallery(syncFileList, getContext());
                }
                break;
            case R.id.id_button_prefer:
                // A running praise request is cancelled without interrupting it, and a new one is
                // started. The button stays disabled until the new task finishes.
                if (preferTask != null && !preferTask.isCancelled()) {
                    preferTask.cancel(false);
                }
                preferTask = new PraiseTask();
                preferTask.execute(new String[]{infoId});
                break;
            case R.id.id_button_comment:
                // Opens the comment editor for this item, with the logged-in user as the space
                // owner.
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusCCommentSend.class);
                intent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
                intent.putExtra("message_type", type);
                intent.putExtra("space_type", String.valueOf(0));
                intent.putExtra("space_id", infoId);
                intent.putExtra("enterprise_id", "1");
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
            case R.id.id_button_share:
                // Sharing is ignored until content has been bound through setNewsContent.
                if (newsContents != null) {
                    getShareDialogZone().setShareTag(shareTag);
                    getShareDialogZone().show();
                }
                break;
        }
    }

    @Override
    public void onShow() {
        if (shareTask != null && !shareTask.isCancelled()) {
            shareTask.cancel(true);
            shareTask = null;
        }
        if (preferTask != null && !preferTask.isCancelled()) {
            preferTask.cancel(true);
            preferTask = null;
        }
        unregisterObservers();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onShow();
    }

    private void registerObservers() {
        if (detailObserver == null) {
            detailObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    startQuery();
                }
            };
            getContext().getContentResolver()
                    .registerContentObserver(CampusUris.INFORMATION_CONTENT_QUERY, true, detailObserver);
        }
        getContext().getContentResolver()
                .registerContentObserver(CampusUris.spaceRealtimeUri, true, realtimeObserver);
    }

    private void unregisterObservers() {
        if (detailObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(detailObserver);
        }
        if (realtimeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(realtimeObserver);
        }
    }

    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(infoId);
    }

    @Override
    public void onComplete(String tag, Object data) {
        if (realtimeInfo != null) {
            realtimeInfo.setShare_flag(String.valueOf(true));
            int shareCount = Integer.parseInt(realtimeInfo.getShare_count());
            shareCount++;
            realtimeInfo.setShare_count(String.valueOf(shareCount));
            DatabaseHelper
                    .getInstance()
                    .runAsync(
                            new WaterfallProcessor.UpdateCountsTask(infoId, realtimeInfo.getCommendation_count(), realtimeInfo.getComment_count(), realtimeInfo
                                    .getShare_count()));
            SpaceMessage message = new SpaceMessage();
            message.setRealtimeInfo(realtimeInfo);
            DatabaseHelper.getInstance().runAsync(new InformationCacheProcessor.RealtimeInfoTask(infoId, message));
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshShareButton();
            }
        });

    }

    @Override
    public void onFailed(String tag, int error) {

    }

    private void getRealtimeInfo() {
        // Cancels any earlier read before starting a new one, so only the latest realtime counts
        // are applied.
        if (realtimeTask != null && !realtimeTask.isCancelled()) {
            realtimeTask.cancel(true);
            realtimeTask = null;
        }
        realtimeTask = new RealtimeInfoTask(InfoContentDetailControl.this);
        realtimeTask.execute(new String[]{infoId});
    }

    private static class RealtimeInfoTask extends AsyncTask<String, Integer, Object> {
        /**
         * Holds the control weakly, so a pending read does not keep it alive. The result is
         * dropped if the control has been collected.
         */
        private WeakReference<InfoContentDetailControl> controlRef;

        @Override
        protected Object doInBackground(String... params) {
            return queryRealtimeInfo(params);
        }

        public RealtimeInfoTask(InfoContentDetailControl control) {
            controlRef = new WeakReference<InfoContentDetailControl>(control);
        }

        /**
         * Any exception is swallowed and gives null, which onPostExecute ignores.
         */
        protected Object queryRealtimeInfo(String... params) {
            SpaceRealtimeInfo realtimeInfo = null;
            try {
                realtimeInfo = InformationCacheProcessor
                        .getInstance().readRealtimeInfo(BaseApplication.getInstance(), params[0]);
            } catch (Exception e) {

            }
            return realtimeInfo;

        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (result != null && result instanceof SpaceRealtimeInfo) {
                    if (controlRef != null && controlRef.get() != null) {
                        controlRef.get().updateRealtimeInfo((SpaceRealtimeInfo) result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class because it updates preferButton and realtimeInfo of the enclosing control.
     */
    private class PraiseTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCredit((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyCredit((UserCreditCount) result);
        }

        /**
         * params[0] is infoId. A failure is logged and gives null, which applyCredit treats as a
         * failed request.
         */
        protected UserCreditCount requestCredit(String... params) {
            UserCreditCount creditCount = null;
            try {
                creditCount = InformationCacheProcessor
                        .getInstance().fetchCreditCount(InfoContentDetailControl.this.getContext(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return creditCount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preferButton.setText(R.string.requesting);
            preferButton.setClickable(false);
        }

        protected void applyCredit(UserCreditCount creditCount) {
            // On success the returned count replaces the praise count, the flag is set to "true",
            // and both are persisted. A null result or a blank count shows a toast and leaves the
            // existing counts unchanged.
            if (creditCount != null && !StringUtils.isBlank(creditCount.count)) {
                String praiseCount = creditCount.count;
                if (realtimeInfo != null) {
                    realtimeInfo.setCommendation_count(praiseCount);
                    realtimeInfo.setCommendation_flag(String.valueOf(true));
                    DatabaseHelper
                            .getInstance()
                            .runAsync(
                                    new WaterfallProcessor.UpdateCountsTask(infoId, realtimeInfo.getCommendation_count(), realtimeInfo
                                            .getComment_count(), realtimeInfo.getShare_count()));
                    SpaceMessage message = new SpaceMessage();
                    message.setRealtimeInfo(realtimeInfo);
                    DatabaseHelper.getInstance().runAsync(new InformationCacheProcessor.RealtimeInfoTask(infoId, message));
                }
                refreshPraiseButton();
            } else {
                ToastHelper.showToast(getContext(), getResources().getString(R.string.requestfailed), 0, 1);
                refreshPraiseButton();
            }
        }
    }

    /**
     * Started only by loadContent. It fetches the news contents rather than submitting a share.
     */
    private class ShareTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return submitShare((String[]) params);
        }

        /**
         * params[0] is infoId and params[1] is type. Exceptions are logged, and the task always
         * returns null.
         */
        protected Void submitShare(String... params) {
            try {
                InformationCacheProcessor.getInstance().fetchNewsContents(InfoContentDetailControl.this.getContext(), params[0], params[1]);
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
