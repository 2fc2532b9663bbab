/*
 * Takes content shared into the app from other apps, gathers media files and a link from the
 * shared text, and then shows either a small link-share dialog or the full send page inherited
 * from ActCampusNewsSend. onCreate first calls readIntentExtras, which sorts files into
 * cacheFiles, imageItems and audioItems through addMedia and pulls showTitle and weblink from the
 * text through parseSharedText. If the user is not logged in, readIntentExtras starts the login
 * screen with request 35 and onActivityResult carries on from there; otherwise it fills the owner
 * fields of spaceMessage. A non-blank weblink selects the dialog, which submits straight to
 * UploadManager and finishes the activity when it closes. Without a link, showLoading picks the
 * image or link send control by mediaType.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Link;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.MusicSendControl;
import com.teltano.loochadroid.ui.controls.RCLinearLayout;
import com.teltano.loochadroid.ui.controls.VideoSendControl;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.UploadProgressReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ActivityConfig(needLogin = true)
public class ActCampusShareMain extends ActCampusNewsSend {
    /**
     * Set by addMedia only for file types 3, 4 and 5. Together with weblink it decides whether
     * readIntentExtras reports success.
     */
    private boolean hasMedia = false;
    /**
     * Holds the last type-3 path that was added. showShareDialog uses it as the preview and falls
     * back to a default drawable when it is blank.
     */
    private String imagePath;
    private CustomDialog shareDialog;
    private ShareLinkControl shareLinkView;
    /**
     * Becomes 5 on the first type-5 file. showLoading then builds ImageShareSendControl instead of
     * LinkShareSendControl.
     */
    protected int mediaType;
    /**
     * Holds at most one item, because addMedia adds a type-5 file only while mediaType is not yet
     * 5.
     */
    protected ArrayList<SyncFileCache> audioItems = null;
    protected ArrayList<SyncFileCache> imageItems = null;
    private Pattern linkPattern = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_-|]");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before readIntentExtras, which sets its owner, space and message fields when the
        // user is already logged in.
        spaceMessage = new SpaceMessage();

        // readIntentExtras returns true only when a media file or a link was found. Otherwise the
        // user gets a toast and the activity closes.
        if (readIntentExtras(getIntent())) {
            // 获取屏幕宽度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Passed to the send control in showLoading.
            windowWidth = dm.widthPixels;
            // A link means the dialog flow. onCreateBase is used instead of initActivity, so the
            // full send page is never built. When the user is not logged in, the dialog is shown
            // later from onActivityResult once login succeeds.
            if (returnToHome()) {
                super.onCreateBase(savedInstanceState);
                if (LoochaSettings.isLoggedIn()) {
                    showShareDialog();
                }
            } else if (hasMedia) {
                // Media without a link goes through the inherited initActivity, which builds the
                // full send page.
                super.initActivity(savedInstanceState);
            } else {
                super.onCreateBase(savedInstanceState);
                ToastHelper.showToast(this, getString(R.string.share_no_pic, getString(R.string.app_name)), Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            // onCreateBase still runs before finish, so the base activity is set up before it
            // closes.
            super.onCreateBase(savedInstanceState);
            ToastHelper.showToast(this, getString(R.string.share_no_pic, getString(R.string.app_name)), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * True when parseSharedText found a link. That choice routes the activity into the dialog flow
     * in onCreate and onActivityResult.
     */
    private boolean returnToHome() {
        return !StringUtils.isBlank(this.weblink);
    }

    @Override
    protected void showLoading() {
        // For audio shares only the first image is kept. For example, three images plus an audio
        // file leave just the first image beside the single audio item.
        if (mediaType == 5) {
            if (cacheFiles != null && cacheFiles.size() > 1) {
                SyncFileCache image = cacheFiles.get(0);
                cacheFiles.clear();
                cacheFiles.add(image);
            }
            sendControl = new ImageShareSendControl(this, cacheFiles, audioItems, spaceMessage);
        } else {
            // Any share that is not audio passes imageItems (the type-4 files) as the second list.
            sendControl = new LinkShareSendControl(this, cacheFiles, imageItems, spaceMessage);
        }
        // These setters run before inflateContent, because both send controls read getShowTitle
        // right after inflating to fill their edit text.
        sendControl.setUserAvatar(userAvatar);
        sendControl.setUserName(userName);
        sendControl.setWindowWidth(windowWidth);
        sendControl.setSending(sendingImage);
        sendControl.setShowTitle(showTitle);
        sendControl.setWeblink(weblink);
        sendControl.inflateContent(this);
        addPageView(sendControl);
    }

    private void parseSharedText(Bundle bundle) {
        if (bundle.containsKey(Intent.EXTRA_TEXT)) {
            showTitle = bundle.getString(Intent.EXTRA_TEXT);
        }
        if (bundle.containsKey("url")) {
            weblink = bundle.getString("url");
        } else if (!StringUtils.isBlank(showTitle)) {
            Matcher matcher = linkPattern.matcher(showTitle);
            if (matcher.find()) {
                weblink = matcher.group();
            }
        }
        // The first link in the text is stripped from the title even when weblink came from the
        // "url" extra. String.replace removes every copy of that link text.
        if (!StringUtils.isBlank(showTitle)) {
            Matcher matcher = linkPattern.matcher(showTitle);
            if (matcher.find()) {
                String link = matcher.group();
                showTitle = showTitle.replace(link, "");
            }
            // Trimming happens before the two special share strings are removed, so spaces around
            // them can remain.
            showTitle = showTitle.trim();
            showTitle = showTitle.replace(getString(com.teltano.loochadroid.campuscloud.R.string.special_share_text), "").replace(getString(com.teltano.loochadroid.campuscloud.R.string.special_share_text_a), "");
        }
    }

    @Override
    protected boolean readIntentExtras(Intent intent) {
        if (intent != null) {
            // Fresh lists on every call, so addMedia never appends to the results of an earlier
            // intent.
            cacheFiles = new ArrayList<SyncFileCache>();
            imageItems = new ArrayList<SyncFileCache>();
            audioItems = new ArrayList<SyncFileCache>();
            if (Intent.ACTION_SEND.equals(intent.getAction()) || "com.teltano.loochadroid.action.SEND".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // A send with no extras fails at once, and title is then left unset.
                if (bundle == null) {
                    return false;
                }
                // Only one source is read, in this order: EXTRA_STREAM, then "file", then the
                // "share_screenshot" bitmap.
                if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                    String path = PhotoPicker.getPathFromUri((Uri) bundle.getParcelable(Intent.EXTRA_STREAM));
                    // Paths that resolve inside the app's own data directory are skipped, so a
                    // share cannot pull the app's private files into an upload.
                    if (!isPrivateFile(path)) {
                        addMedia(path);
                    }
                } else if (bundle.containsKey("file")) {
                    String path = bundle.getString("file");
                    if (!isPrivateFile(path)) {
                        addMedia(path);
                    }
                } else if (bundle.containsKey("share_screenshot")) {
                    Bitmap bitmap = bundle.getParcelable("share_screenshot");
                    if (bitmap != null) {//分享内容
                        // The bitmap is saved as a PNG named by the current milliseconds, at
                        // quality 100. A blank returned path means the save gave no file, so
                        // nothing is added.
                        String path = BitmapUtils.saveBitmapToCacheWithQuality(System.currentTimeMillis() + ".png", bitmap, 100, false);
                        if (!TextUtils.isEmpty(path)) {
                            addMedia(path);
                        }
                    }
                }
                parseSharedText(bundle);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return false;
                }
                // Each URI in the multi-send list is resolved and filtered the same way as a
                // single stream.
                if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                    ArrayList<Parcelable> list = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    String path = null;
                    for (Parcelable localUri : list) {
                        path = PhotoPicker.getPathFromUri((Uri) localUri);
                        if (!isPrivateFile(path)) {
                            addMedia(path);
                        }
                    }
                }
                parseSharedText(bundle);
            }
            // Login runs for request 35 and the spaceMessage fields stay unset here.
            // onActivityResult decides what happens next.
            if (!LoochaSettings.isLoggedIn()) {
                Intent loginIntent = new Intent();
                loginIntent.setClass(AppHelper.getAppContext(), ActCampusRegisterAndLogin.class);
                startActivityForResult(loginIntent, 35);
            } else {
                userAvatar = LoochaSettings.getCurrentUser().avatar;
                userName = LoochaSettings.getCurrentUser().name;
                String user_id = LoochaSettings.getLoginUserId();
                String space_type = String.valueOf(0);
                String message_type = String.valueOf(0);
                spaceMessage.setOwner(user_id);
                spaceMessage.setSpace_type(space_type);
                spaceMessage.setMessage_type(message_type);
                spaceMessage.setEnterprise_id("1");
                // message_type is fixed at "0" just above, so setForHomePage(true) is the branch
                // that runs.
                if (String.valueOf(1707).equals(message_type)) {
                    spaceMessage.setForHomePage(false);
                } else {
                    spaceMessage.setForHomePage(true);
                }
            }
        }
        // Set even for a null intent, before the success test.
        title = getString(R.string.share_campus_app, getString(R.string.app_name));
        return hasMedia || !StringUtils.isBlank(weblink);
    }

    /**
     * Compares canonical paths, so symlinks and ".." parts are resolved first. Adding the
     * separator stops a sibling such as "/data/data/appX" from matching "/data/data/app". An
     * IOException counts as private, which drops the file.
     */
    private boolean isPrivateFile(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void addMedia(String path) {
        if (path == null) {
            return;
        }
        // This local shadows the field, which is why the type-5 case names the field through
        // ActCampusShareMain.this.
        int mediaType = FileUtils.getFileType(path);
        SyncFileCache syncFileCache = SyncFileCache.fromFile(path, -1L, mediaType);
        switch (mediaType) {
            case 3:
                cacheFiles.add(syncFileCache);
                this.imagePath = path;
                hasMedia = true;
                break;
            case 4:
                imageItems.add(syncFileCache);
                hasMedia = true;
                break;
            case 5:
                if (ActCampusShareMain.this.mediaType != 5) {
                    ActCampusShareMain.this.mediaType = 5;
                    audioItems.add(syncFileCache);
                }
                hasMedia = true;
                break;
            // Other file types are ignored and leave hasMedia unchanged.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 35 is the login started in readIntentExtras.
        if (requestCode == 35) {
            if (resultCode == RESULT_OK) {
                if (returnToHome()) {
                    // super.onActivityResult is skipped on this path.
                    showShareDialog();
                    return;
                } else {
                    // A missing result intent is replaced so the user and space extras can be
                    // attached for the superclass.
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
                    data.putExtra("user_name", LoochaSettings.getCurrentUser().name);
                    data.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
                    data.putExtra("space_type", String.valueOf(0));
                    data.putExtra("message_type", String.valueOf(0));
                    data.putExtra("enterprise_id", "1");
                }
            } else {
                // A cancelled or failed login closes the share, but super.onActivityResult is
                // still called below.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        DownloadManager4.getInstance().resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sendControl != null) {
            // LinkShareSendControl extends MusicSendControl, so its view is refreshed here on
            // stop.
            if (sendControl instanceof MusicSendControl) {
                MusicSendControl uploadImagesControl = (MusicSendControl) sendControl;
                uploadImagesControl.refreshView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here also fires the dismiss listener set in showShareDialog, which calls
        // finish.
        if (null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    protected boolean hasExitAnimation() {
        return false;
    }

    private void showShareDialog() {
        shareLinkView = new ShareLinkControl(this);
        shareLinkView.inflateContent(this);
        LoadableBigImageView imageView = (LoadableBigImageView) shareLinkView.findViewById(R.id.id_image_show);
        // With no image shared, the preview shows the default screenshot drawable.
        if (StringUtils.isBlank(imagePath)) {
            imageView.setBackgroundResource(R.drawable.default_share_scrshot);
        } else {
            imageView.loadImage(imagePath);
        }
        String title = getString(R.string.share_link, getString(R.string.app_name));
        final EditText contentText = (EditText) shareLinkView.findViewById(R.id.id_text_show);
        // The editable text starts with the cleaned title, or with the link itself when there is
        // no title.
        if (StringUtils.isBlank(showTitle)) {
            contentText.setText(weblink);
        } else {
            contentText.setText(showTitle);
        }
        shareDialog = new CustomDialog.Builder(this).setTitle4(title).setContentViewWithMargin(shareLinkView).setPositiveButtonRes(R.string.share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shareLinkView != null) {
                    // Builds a new message instead of reusing the activity's spaceMessage. The
                    // parts are added in order: a type-12 part with the edited title (only when
                    // showTitle is non-blank), the user's comment, then either all cacheFiles or a
                    // Link, and finally a type-53 part with weblink. For example, title "Great
                    // read", comment "wow" and no files give [type 12 "Great read", "wow", Link,
                    // type 53 url].
                    SpaceMessage spaceMessage = new SpaceMessage();
                    ArrayList<Object> cache = new ArrayList<Object>();
                    ArrayList<String> filelist = new ArrayList<String>();
                    EditText content = (EditText) shareLinkView.findViewById(R.id.id_campus_edit_content);
                    String text = content.getText().toString();
                    if (!StringUtils.isBlank(showTitle)) {
                        MContent _c = new MContent();
                        _c.setType(String.valueOf(12));
                        _c.setMessage(contentText.getText().toString());
                        cache.add(_c);
                    }
                    if (!StringUtils.isBlank(text)) {
                        cache.add(text);
                    }
                    if (ActCampusShareMain.this.cacheFiles != null && !ActCampusShareMain.this.cacheFiles.isEmpty()) {
                        for (int i = 0; i < ActCampusShareMain.this.cacheFiles.size(); i++) {
                            cache.add(ActCampusShareMain.this.cacheFiles.get(i));
                            filelist.add(ActCampusShareMain.this.cacheFiles.get(i).localUri);
                        }
                    } else {
                        Link link = new Link();
                        link.link = weblink;
                        cache.add(link);
                    }
                    MContent content2 = new MContent();
                    content2.setType(String.valueOf(53));
                    content2.setMessage(weblink);
                    cache.add(content2);
                    Content c = new Content();
                    spaceMessage.setContent(c);
                    spaceMessage.setOwner(LoochaSettings.getLoginUserId());
                    spaceMessage.setSpace_type(String.valueOf(0));
                    spaceMessage.setMessage_type(String.valueOf(0));
                    spaceMessage.setEnterprise_id("1");
                    spaceMessage.setForHomePage(true);

                    // Reads the activity's spaceMessage, whose forHomePage flag was set in
                    // readIntentExtras, not the local message. When it is true, the progress
                    // receiver tracks the collected file paths.
                    if (ActCampusShareMain.this.spaceMessage.isForHomePage()) {
                        UploadProgressReceiver uploadProgressReceiver = UploadProgressReceiver.getInstance();
                        uploadProgressReceiver.start(filelist);
                    }
                    UploadManager.getInstance().submit(spaceMessage, cache, new UploadListener() {
                        @Override
                        public void onResult(int code) {
                            // Code 0 maps to status 0 and any other code to -1. The status is
                            // broadcast with an empty file_path.
                            int status = code == 0 ? 0 : -1;
                            Intent intent = new Intent(BroadcastActions.uploadFileTotalAction);
                            intent.putExtra("file_path", "");
                            intent.putExtra("upload_status", status);
                            BaseApplication.getInstance().sendBroadcast(intent);
                        }

                        @Override
                        public void onSuccess(int code) {
                        }
                    });
                }
            }
        }).setNegativeButtonRes(com.teltano.loochadroid.campuscloud.R.string.cancel, null).create();
        // Any dismissal closes the activity. The share button dismisses first, but finish only
        // schedules teardown, so the upload is still submitted in the same click.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActCampusShareMain.this.finish();
            }
        });
        // Only the buttons or back close the dialog, so a stray touch cannot end the share.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    /**
     * Dialog body inflated from layout_share_link. It holds the preview image, the title field and
     * the comment field that showShareDialog looks up by id.
     */
    private static class ShareLinkControl extends RCLinearLayout {

        public ShareLinkControl(Context context) {
            super(context);
        }

        public ShareLinkControl(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public int getInflateLayout() {
            return R.layout.layout_share_link;
        }
    }

    /**
     * Send page for link and image shares. The publish button is enabled only while the inherited
     * cacheFileList has entries.
     */
    private static class LinkShareSendControl extends MusicSendControl {

        public LinkShareSendControl(Context context, ArrayList<SyncFileCache> syncFileCaches, ArrayList<SyncFileCache> syncFileCaches1, SpaceMessage spaceMessage) {
            super(context, syncFileCaches, syncFileCaches1, spaceMessage);
        }

        @Override
        protected void beginLeftSwitch() {
            if (cacheFileList != null && !cacheFileList.isEmpty()) {
                publishButton.setEnabled(true);
                publishButton.setClickable(true);
                publishButton.setTextColor(getResources().getColor(com.teltano.loochadroid.campuscloud.R.color.button_text_color));
            } else {
                publishButton.setEnabled(false);
                publishButton.setClickable(false);
                publishButton.setTextColor(getResources().getColor(com.teltano.loochadroid.campuscloud.R.color.text_disable));
            }
        }

        @Override
        protected void showEmpty2() {
            // After sending, it returns RESULT_OK and closes the host activity. getContext must be
            // an Activity for these casts.
            sendToServer();
            Intent intent = new Intent();
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }

        @Override
        public void inflateContent(Context context) {
            super.inflateContent(context);
            // Copies the shared title into the edit box after inflation, which is why showLoading
            // sets it before inflateContent.
            if (!StringUtils.allBlank(getShowTitle())) {
                editText.setText(getShowTitle());
            }
        }

    }

    /**
     * Send page for audio shares. Unlike LinkShareSendControl, showEmpty2 only sends and leaves
     * the activity open.
     */
    private static class ImageShareSendControl extends VideoSendControl {
        public ImageShareSendControl(Context context, ArrayList<SyncFileCache> syncFileCaches, ArrayList<SyncFileCache> syncFileCaches1, SpaceMessage spaceMessage) {
            super(context, syncFileCaches, syncFileCaches1, spaceMessage);
        }

        @Override
        protected void showEmpty2() {
            sendToServer();
        }

        @Override
        public void inflateContent(Context context) {
            super.inflateContent(context);
            if (!StringUtils.allBlank(getShowTitle())) {
                editText.setText(getShowTitle());
            }
        }
    }
}
