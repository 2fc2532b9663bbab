/*
 * Shows the header of one space message and binds its avatar, name, time, text, images, music and
 * voice controls. The content row is queried asynchronously by message id and owner id, and the
 * first row is parsed and handed to the base class. Three content observers are registered when
 * the view is inflated. They re-run the query, reload the realtime counts in a background task, or
 * query only while nothing is bound yet. Praise and share update the bound CacheContent, refresh
 * the button labels and write the counts back to the database asynchronously. Voice progress is
 * polled every 300 ms on a static handler while this message's clip is the one the shared player
 * is playing.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.SchoolInfoLauncher;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Handles clicks for the praise, comment, share and title buttons. It also receives share results
 * from the share dialog, and it listens to music state so the music controls follow playback.
 */
public class SpaceContentControl extends AbstractAsyncControl implements View.OnClickListener, ShareCallback, MusicService.MusicStateChangeListener {

    /**
     * Shared by every instance. The voice runnables are posted here, and the poll keeps re-posting
     * itself until the player leaves the playing or loading states.
     */
    private static Handler uiHandler = new Handler();
    protected MessageItemHolder contentHolder;
    protected TextView preferView, commentView, shareView;

    /**
     * The bound message. It stays null until setCacheContent gets a non-null value, and most bind
     * and refresh methods read it without a null check, so they must run after it is set.
     */
    protected CacheContent cacheContent;
    protected LoadableImageView contentImage;
    protected LinearLayout itemContentArea;
    protected TextView indicatorCount;
    protected View videoPlayView;
    private UserAvatarView avatarView;
    private TextView nameView, timeView;
    private View messageHolder;
    private Button titleButton;
    /**
     * At most one of each task is kept. Starting a new one cancels the previous one first.
     */
    private RealtimeInfoTask realtimeTask;
    private PraiseTask preferTask;
    private ShareDialog shareDialog;
    private String shareTag = "space_message_share";
    /**
     * Owner id and message id are the two selection arguments of the content query.
     * setCacheContent also overwrites the message id from the bound content.
     */
    private String spaceOwnerId;
    private String spaceMessageId;
    /**
     * Filled from the "_college" column of the first query row. It stays empty if no row was read.
     */
    private String schoolName = "";
    /**
     * Chooses the branch in formatText. The default 0 leaves text unchanged, and bindContent can
     * switch it to 3.
     */
    private int textType = 0;
    /**
     * Last music state, locale and file info reported by MusicService. They are kept so a later
     * bind of the content can show the current playback.
     */
    private MusicService.Locale musicLocale;
    private SyncFileCache musicInfo;
    private MusicService.State musicState;
    private View musicGroup;
    private ImageView musicIcon;
    private TextView musicTips, musicNotify;
    private SeekBar musicSeek;
    private View voiceGroup;
    private ImageView voiceIcon;
    private TextView voiceTips;
    private ProgressBar voiceSeek;
    public ProgressBar musicPrepareProgress;
    private Button jumpToTestButton;

    public SpaceContentControl(Context context) {
        super(context);
    }

    /**
     * Any change under the space content URI, including descendants, re-runs the full content
     * query.
     */
    private ContentObserver messageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startQuery();
        }
    };
    /**
     * A change under the realtime URI reloads praise, comment and share counts in a background
     * task, without re-querying the content row.
     */
    private ContentObserver realtimeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            getRealtimeInfo();
        }
    };

    /**
     * Re-queries only while no content is bound. Once content is shown, changes under this URI are
     * ignored.
     */
    private ContentObserver cacheObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (SpaceContentControl.this.cacheContent == null) {
                SpaceContentControl.this.startQuery();
            }
        }
    };

    /**
     * Looks up the views, wires the listeners, joins MusicService if it already exists and
     * registers the observers. The holder must be created before contentImage gets its click
     * listener, because that listener comes from the holder.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        setClickable(true);
        avatarView = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar);
        videoPlayView = findViewById(R.id.id_gallery_video_play);
        nameView = (TextView) findViewById(R.id.id_space_message_item_name);
        timeView = (TextView) findViewById(R.id.id_space_message_item_time);
        messageHolder = findViewById(R.id.id_layout_message_holder);
        messageHolder.setVisibility(View.GONE);
        contentHolder = createHolder(this, getContext());
        contentHolder.setExpandText(true);
        contentHolder.setLinkMovable(true);
        // Fixes the message text at 15 dip, whatever size the holder's layout gives it.
        contentHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        preferView = (TextView) findViewById(R.id.id_button_prefer);
        commentView = (TextView) findViewById(R.id.id_button_comment);
        shareView = (TextView) findViewById(R.id.id_button_share);
        titleButton = (Button) findViewById(R.id.id_button_content_title);
        jumpToTestButton = (Button) findViewById(R.id.id_button_content_jump_to_test);
        // The jump-to-test button is optional in the layout; bindContent decides whether it is
        // visible.
        if (jumpToTestButton != null) {
            jumpToTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SpaceContentControl.this.getContext(), ActCampusFunnyTestMain.class);
                    SpaceContentControl.this.getContext().startActivity(intent);
                }
            });
        }
        commentView.setOnClickListener(this);
        preferView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        if (titleButton != null) {
            titleButton.setOnClickListener(this);
        }
        contentImage = createContentImage();
        indicatorCount = (TextView) findViewById(R.id.id_layout_indicator_count);
        contentImage.setOnClickListener(contentHolder.thumbClickListener);
        itemContentArea = (LinearLayout) findViewById(R.id.id_message_item_content_area);
        // Registration happens only if the service exists at inflate time. It is not attempted
        // again later, so the music controls then follow state only through bindContent.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(this);
        }
        // Registers the three observers. onDestroy unregisters them.
        onStart();
    }

    /**
     * Inflates the music controls on first use and adds them to the item content area, which also
     * makes that area visible. Later calls reuse the same views.
     */
    protected void ensureMusicGroup() {
        if (musicGroup == null) {
            View group = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_music_group, null);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getItemContentGroup().addView(group, params3);
            musicGroup = group.findViewById(R.id.id_message_item_music_group);
            musicIcon = (ImageView) group.findViewById(R.id.id_message_item_music_icon);
            musicIcon.setOnClickListener(contentHolder.musicClickListener);
            musicPrepareProgress = (ProgressBar) group.findViewById(R.id.id_music_operation_prepare_progress);
            musicTips = (TextView) group.findViewById(R.id.id_message_item_music_tips);
            musicNotify = (TextView) group.findViewById(R.id.id_music_notify_group);
            musicSeek = (SeekBar) group.findViewById(R.id.id_message_item_music_seek);
            musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the bar's tag, which bindMusic sets to the message id,
                    // matches the message the service is currently playing. Dragging the bar of a
                    // message that is not playing does nothing.
                    if (MusicService.getInstance() != null && seekBar.getTag() != null && seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId()))
                        MusicService.getInstance().seekToPercent(seekBar.getProgress());
                }
            });
        }
    }

    /**
     * Inflates the voice controls on first use. A click on the icon plays the URL that bindVoice
     * stored in its indexPosition tag.
     */
    protected void ensureVoiceGroup() {
        if (voiceGroup == null) {
            View group = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_voice_group, null);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getItemContentGroup().addView(group, params3);
            voiceGroup = group.findViewById(R.id.id_message_item_voice_group);
            voiceIcon = (ImageView) group.findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
            voiceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag(com.teltano.loochadroid.R.id.indexPosition);
                    playVoice(tag, getContext());
                }
            });
            voiceTips = (TextView) group.findViewById(R.id.id_message_item_voice_tips);
            voiceSeek = (ProgressBar) group.findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
        }
    }

    /**
     * Every caller that adds a group through this method also makes the content area visible.
     */
    protected ViewGroup getItemContentGroup() {
        itemContentArea.setVisibility(View.VISIBLE);
        return itemContentArea;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    /**
     * Subclasses can override this to supply a different holder; the default passes type 1 and
     * this view as the content button.
     */
    protected MessageItemHolder createHolder(View contentButton, Context context) {
        return new MessageItemHolder(1, contentButton, context);
    }

    /**
     * The layout view with this id must be a LoadableBigImageView, or the cast fails.
     */
    protected LoadableImageView createContentImage() {
        return (LoadableBigImageView) findViewById(R.id.id_gallery_image_content);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_space_comment_head;
    }

    /**
     * Token that identifies this control's query to the async query machinery in the base class.
     */
    @Override
    public int getAsyncQueryToken() {
        return 91003;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.spaceContentUri;
    }

    /**
     * Rebuilds the arguments on every call in a fixed order, message id then owner id. Either one
     * is null if its setter was never called.
     */
    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(spaceMessageId);
        selectionArgs.add(spaceOwnerId);
    }

    /**
     * Does nothing until content is bound. The extras describe the space and message the new
     * comment belongs to.
     */
    public void sendComment() {
        if (cacheContent != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ActCampusCCommentSend.class);
            intent.putExtra("space_owner_id", cacheContent.ownerId);
            intent.putExtra("message_type", cacheContent.messageType);
            intent.putExtra("space_type", cacheContent.spaceType);
            intent.putExtra("space_id", cacheContent.messageId);
            intent.putExtra("enterprise_id", "1");
            // A custom title is added only for space type "0" with message type 12, 202 or 204.
            // For example, spaceType "0" with messageType "202" adds it, while spaceType "1" with
            // the same message type does not.
            if (String.valueOf(0).equals(cacheContent.spaceType) && (String.valueOf(12).equals(cacheContent.messageType)
                    || String.valueOf(202).equals(cacheContent.messageType)
                    || String.valueOf(204).equals(cacheContent.messageType))) {
                intent.putExtra("title", getContext().getString(R.string.leave_message_reply));
            }
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    /**
     * Dispatches on the id of the clicked view; ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_space_message_item_avatar:
                if (!StringUtils.isBlank(cacheContent.publisherId)) {
                    MediaResource resource = new MediaResource(cacheContent.publisherId, cacheContent.userName, cacheContent.userAvatar);
                    intent = new Intent();
                    intent.setClass(getContext(), ActUserSpace.class);
                    intent.putExtra("chat_friend", resource);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.id_button_content_title:
                // Only message type "0" reacts to the title button. Logged-out users are sent to
                // login instead of the school page.
                if (cacheContent != null && String.valueOf(0).equals(cacheContent.messageType)) {
                    if (!LoochaSettings.isLoggedIn()) {
                        CampusActivityManager.startLogin(getContext());
                    } else {
                        SchoolInfoLauncher.openWithCheck(null, CampusPreferences.getCollegeServerId(), false, getContext());
                    }
                }
                break;
            case R.id.id_button_prefer:
                // Praise needs a login and content that is not yet praised. A still-running
                // earlier request is cancelled without interrupting it before the new one starts.
                if (LoochaSettings.isLoggedIn()) {
                    //check if already praised this spaceMessage
                    if (cacheContent != null && !cacheContent.praised) {
                        if (preferTask != null && !preferTask.isCancelled()) {
                            preferTask.cancel(false);
                        }
                        preferTask = new PraiseTask();
                        preferTask.execute(cacheContent.messageId);
                    }
                } else {
                    CampusActivityManager.startLogin(getContext());
                }
                break;
            case R.id.id_button_comment:
                sendComment();
                break;
            // The dialog is reused, and its share tag is set again before every show.
            case R.id.id_button_share:
                if (cacheContent != null) {
                    getShareDialogZone().setShareTag(shareTag);
                    getShareDialogZone().show();
                }
                break;
        }
    }

    /**
     * Only the first row is used. Its "_college" value is stored, and the parsed message goes to
     * notifyQueryComplete. An empty cursor is closed without notifying.
     */
    @Override
    public void onQueryResult(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                schoolName = cursor.getString(cursor.getColumnIndex("_college"));
                notifyQueryComplete(SpaceMessageProcessor3.parseSpaceMessage(cursor));
            }
            cursor.close();
        } else {
            // no cursor: close the screen and ask the list to refresh
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
                // The refresh broadcast is sent one second after the host activity starts
                // finishing, carrying the message id that had no row.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WaterfallProcessor.getInstance();
                        WaterfallProcessor.sendRefreshBroadcast(spaceMessageId, false);
                    }
                }, 1000);
            }
        }
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Lowers the comment count by one and stores it. For example, "5" becomes "4", the label hook
     * runs, and all three counts are written to the database. A count of "0" or an unparseable one
     * leaves everything unchanged, so the count never goes below zero here.
     */
    public void decrementCommentCount() {
        if (cacheContent != null && !StringUtils.isBlank(cacheContent.commentCount)) {
            int count = 0;
            //parse the comment count
            try {
                count = Integer.parseInt(cacheContent.commentCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count != 0) {
                if (cacheContent != null) {
                    count--;
                    String countValue = String.valueOf(count);
                    cacheContent.commentCount = countValue;
                }
                refreshCommentCount();
                //write to db.
                DatabaseHelper.getInstance().runAsync(new WaterfallProcessor.UpdateCountsTask(spaceMessageId, String.valueOf(cacheContent.praiseCount), cacheContent.commentCount, String.valueOf(cacheContent.shareCount)));
            }
        }
    }

    /**
     * A null argument is ignored. Otherwise the message id is taken from the content, and
     * everything is bound.
     */
    public void setCacheContent(CacheContent cacheContent) {
        if (cacheContent != null) {
            this.cacheContent = cacheContent;
            spaceMessageId = this.cacheContent.messageId;
            bindContent();
            // 假如是视频，多了个播放的标志按钮
            if (cacheContent.videoCount > 0) {
                videoPlayView.setVisibility(View.VISIBLE);
                View indicator = findViewById(R.id.id_layout_indicator_count);
                if (indicator != null) {
                    indicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds every part of the message. setTextType must run before setTextValue so that formatText
     * sees type 3 for test results.
     */
    protected void bindContent() {
        FriendCache friendCache = new FriendCache(cacheContent.publisherId, cacheContent.userName, cacheContent.userAvatar);
        avatarView.setCacheUser(friendCache);
        nameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(nameView, cacheContent.publisherId);
        try {
            // If publishTime is missing or not a number, the exception is only logged and the time
            // view keeps its previous text.
            timeView.setText(DateUtils2.formatDateSmart(Long.parseLong(cacheContent.publishTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userId holds the voice duration, not a user id.
        String userId = cacheContent.voiceDuration;
        // A message with no sound string and a voice duration of 999 is shown as a test result. It uses
        // text type 3 and shows the jump-to-test button.
        if (StringUtils.isBlank(cacheContent.voiceUrl) && !StringUtils.isBlank(userId) && Integer.parseInt(userId) == 999) {
            setTextType(3);
            if (jumpToTestButton != null) {
                jumpToTestButton.setVisibility(View.VISIBLE);
            }
        } else {
            // This branch hides the button but leaves textType unchanged, so a type set earlier
            // still applies.
            if (jumpToTestButton != null) {
                jumpToTestButton.setVisibility(View.GONE);
            }
        }
        applyCacheContent(cacheContent);
        // Passes the last music state received from the service, so content bound after a state
        // change still shows current playback.
        bindMusic(cacheContent.musicCount, cacheContent.musicName, cacheContent.musicSize, musicState, musicLocale, musicInfo, cacheContent.messageId);
        bindVoice(cacheContent.voiceDuration, cacheContent.voiceUrl);
        setTextValue(cacheContent.textMessage);
        refreshPraiseState();
        refreshCommentCount();
        refreshShareState();
    }

    /**
     * Only the realtime part of the loaded message is applied here.
     */
    protected void applyMessage(SpaceMessage message) {
        if (message != null) {
            applyRealtimeInfo(message.getRealtimeInfo());
        }
    }

    /**
     * Requires bound content. Counts are compared as strings, and a count that does not parse
     * leaves the old value in place.
     */
    public void applyRealtimeInfo(SpaceRealtimeInfo spaceRealtimeInfo) {
        if (spaceRealtimeInfo != null) {
            //praise realtime
            if (!String.valueOf(cacheContent.praiseCount).equals(spaceRealtimeInfo.getCommendation_count())) {
                try {
                    cacheContent.praiseCount = Integer.parseInt(spaceRealtimeInfo.getCommendation_count());
                } catch (NumberFormatException e) {
                }
            }
            // Any flag other than "0" counts as set, a null flag included. For example, "1" or
            // "true" marks the message as praised.
            boolean prefer = !"0".equals(spaceRealtimeInfo.getCommendation_flag());
            cacheContent.praised = prefer;
            refreshPraiseState();
            //comment realtime
            if (cacheContent.commentCount != null && !cacheContent.commentCount.equals(spaceRealtimeInfo.getComment_count())) {
                cacheContent.commentCount = spaceRealtimeInfo.getComment_count();
                refreshCommentCount();
            }
            //share realtime
            if (!String.valueOf(cacheContent.shareCount).equals(spaceRealtimeInfo.getShare_count())) {
                try {
                    cacheContent.shareCount = Integer.parseInt(spaceRealtimeInfo.getShare_count());
                } catch (NumberFormatException e) {
                }
            }
            // Uses the same rule as the praise flag: anything other than "0" marks the message as
            // shared.
            boolean share = !"0".equals(spaceRealtimeInfo.getShare_flag());
            cacheContent.shared = share;
            refreshShareState();
        }
    }

    /**
     * The "has praised" label needs both a login and praised content. Clickability follows only
     * the praised flag, so a praised message cannot be praised again.
     */
    protected void refreshPraiseState() {
        if (preferView != null) {
            int resid = LoochaSettings.isLoggedIn() && cacheContent.praised ? R.string.haspraised : R.string.praised;
            preferView.setText(resid);
            preferView.setClickable(!cacheContent.praised);
        }
    }

    /**
     * Empty hook. decrementCommentCount and applyRealtimeInfo call it after changing the count,
     * and subclasses override it to show the number.
     */
    protected void refreshCommentCount() {
    }

    /**
     * Shows "has shared" only for a logged-in user on shared content; otherwise the plain share
     * label.
     */
    protected void refreshShareState() {
        if (shareView != null) {
            int resid = LoochaSettings.isLoggedIn() && cacheContent.shared ? R.string.hasshared : R.string.share;
            shareView.setText(resid);
        }
    }

    /**
     * Starts playback through the shared player, then posts one poll. The poll keeps itself
     * running while this message's clip is playing or loading.
     */
    private void playVoice(String url, Context context) {
        AudioDownloadPlayer.getInstance().play(url, context);
        if (SpaceContentControl.this.voicePollRunnable != null) {
            uiHandler.post(this.voicePollRunnable);
        }
    }

    /**
     * URL of this message's voice clip, set by bindVoice. The poll compares it with the player's
     * current URL.
     */
    private String voiceKey;
    // polls the player state while this message's voice is playing
    private Runnable voicePollRunnable = new Runnable() {
        @Override
        public void run() {
            String currentUrl = AudioDownloadPlayer.getInstance().getUrl();
            // Uses endsWith, so a player URL that ends with this key still counts as this
            // message's clip.
            if (!StringUtils.isBlank(currentUrl) && !StringUtils.isBlank(voiceKey) && currentUrl.endsWith(voiceKey)) {
                int state = AudioDownloadPlayer.getInstance().getState();
                // States 1 and 3 reset the controls and stop polling. State 4 updates progress and
                // state 2 shows loading, and both poll again after 300 ms. Any other state stops
                // polling and leaves the controls as they are.
                if (state == 1 || state == 3) {
                    uiHandler.post(voiceResetRunnable);
                } else if (state == 4) {
                    uiHandler.post(voiceProgressRunnable);
                    uiHandler.postDelayed(this, 300L);
                } else if (state == 2) {
                    uiHandler.post(voiceLoadingRunnable);
                    uiHandler.postDelayed(this, 300L);
                }
            } else {
                // Another clip or nothing is playing, so this message's controls go back to the
                // play icon with empty progress.
                uiHandler.post(voiceResetRunnable);
            }
        }
    };

    /**
     * Switches the icon to stop and shows the played share of the clip on the progress bar.
     */
    private Runnable voiceProgressRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop);
            voiceSeek.setVisibility(View.VISIBLE);
            voiceSeek.setIndeterminate(false);
            int duration = AudioDownloadPlayer.getInstance().getDuration();
            int currentPosition = AudioDownloadPlayer.getInstance().getCurrentPosition();
            AppLogger.debug("voice", "current position:", currentPosition, "; duration:", duration);
            // Multiplies before dividing so integer division does not round everything to zero.
            // For example, 1500 ms of 6000 ms on a bar with max 100 gives 1500*100/6000 = 25.
            voiceSeek.setProgress(currentPosition * voiceSeek.getMax() / duration);
        }
    };

    /**
     * Used while the player reports state 2; the bar shows indeterminate progress.
     */
    private Runnable voiceLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceSeek.setVisibility(View.VISIBLE);
            voiceSeek.setIndeterminate(true);
        }
    };

    /**
     * Returns the bar to zero, determinate mode, with the play icon, while keeping the bar
     * visible.
     */
    private Runnable voiceResetRunnable = new Runnable() {
        @Override
        public void run() {
            voiceSeek.setVisibility(View.VISIBLE);
            voiceSeek.setProgress(0);
            voiceSeek.setIndeterminate(false);
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
        }
    };

    /**
     * The userId parameter is the voice duration. Nothing is bound when the sound URL is blank,
     * and the icon and duration text are set only when a duration is present.
     */
    private void bindVoice(String userId, String soundString) {
        if (!StringUtils.isBlank(soundString)) {
            ensureVoiceGroup();
            voiceKey = soundString;
            if (!StringUtils.isBlank(userId)) {
                voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
                voiceIcon.setTag(com.teltano.loochadroid.R.id.indexPosition, soundString);
                voiceIcon.setVisibility(View.VISIBLE);
                voiceTips.setText(getContext().getString(R.string.message_voice_desc, userId));
            }
            String playingKey = AudioDownloadPlayer.getInstance().getUrl();
            // When the view is bound again while this exact URL is playing, polling resumes so the
            // progress bar catches up.
            if (voicePollRunnable != null && !StringUtils.isBlank(playingKey) && voiceKey.equals(playingKey)) {
                uiHandler.post(voicePollRunnable);
            }
        }
    }

    /**
     * Hook for subclasses. The default binds images from the counts, the thumbnail URLs and the
     * message id.
     */
    protected void applyCacheContent(CacheContent mCacheMessage) {
        bindImages(mCacheMessage.photoCount, mCacheMessage.videoCount, mCacheMessage.thumbUrl, mCacheMessage.thumbUrl2, mCacheMessage.messageId);
    }

    /**
     * Type 3 puts the test-result flag in front of non-blank text and turns blank text into "".
     * Type 1 removes parsed mentions, type 2 keeps only the extracted mention, and -1 empties the
     * text. Any other type returns the text unchanged.
     */
    protected String formatText(String text) {

        switch (textType) {
            case 3:
                if (!StringUtils.isBlank(text)) {
                    text = getResources().getString(R.string.campus_test_result_flag) + text;
                } else {
                    text = "";
                }
                break;
            case 1:
                text = MentionParser.removeMentionsParsed(text, false);
                break;
            case -1:
                text = "";
                break;
            case 2:
                text = MentionParser.extractMention(text);
                break;
            default:
                break;

        }
        return text;
    }

    protected void setTextValue(String text) {
        String newText = formatText(text);
        // An empty result after formatting hides the text view instead of showing blank space.
        if (StringUtils.isBlank(newText)) {
            contentHolder.textView.setVisibility(GONE);
        } else {
            contentHolder.setTextWithLinks(newText, null, null);
        }
    }

    /**
     * With at least one photo or video, the count indicator is updated and picUrl is loaded into
     * the content image and given to the holder. For video-only messages, picUrl serves as the
     * preview image. With neither, the image is hidden.
     */
    protected void bindImages(int pageCount, int videoCount, String picUrl, String videoUrl, String messageId) {
        if (pageCount > 0 || videoCount > 0) {
            updateImageCount(pageCount, videoCount);
            if (pageCount > 0) {
                contentImage.setVisibility(View.VISIBLE);
                contentImage.setTag(messageId);
                contentImage.loadImage(picUrl);
                contentHolder.setImageUri(picUrl);
            } else if (videoCount > 0) {
                contentImage.setVisibility(View.VISIBLE);
                contentImage.setTag(messageId);
                contentImage.loadImage(picUrl);
                contentHolder.setImageUri(picUrl);
            }
        } else {
            contentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Called on a successful share. It marks the content shared, adds one to the count, stores the
     * new count and flag, and refreshes the label on the UI thread. The cast requires the context
     * to be an Activity.
     */
    @Override
    public void onComplete(String transKey, Object shareInfo) {
        cacheContent.shared = true;
        cacheContent.shareCount += 1;
        DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SpaceInsertTask(spaceMessageId, String.valueOf(cacheContent.shareCount), "true"));
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshShareState();
            }
        });
    }

    /**
     * A failed share leaves the shared flag, the count and the label unchanged.
     */
    @Override
    public void onFailed(String transKey, int status) {
    }

    /**
     * The indicator appears only when more than one item exists. For example, 2 photos and 1 video
     * show the count "3", while 0 photos and 2 videos show the generic multi-item text. A total of
     * 0 or 1 hides it.
     */
    protected void updateImageCount(int pageCount, int videoCount) {
        if (indicatorCount != null) {
            if (pageCount + videoCount > 1) {
                indicatorCount.setVisibility(View.VISIBLE);
                if (pageCount > 0) {
                    indicatorCount.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(pageCount + videoCount)));
                } else {
                    indicatorCount.setText(getContext().getString(R.string.multi_photo));
                }
            } else {
                indicatorCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the content carries its own bytes, media comes from the holder and is filtered to type
     * "7" entries whose SyncFile type matches. An entry whose base is not a SyncFile throws inside
     * the try, is logged and skipped. Without bytes, the processor is queried for the same type.
     */
    protected List<MContent> queryContents(String spaceMessageId, int type) {
        List<MContent> result = null;
        List<MContent> contents = null;
        if (cacheContent != null && cacheContent.contentBytes != null) {
            contents = contentHolder.queryMedia(spaceMessageId);
            if (contents == null) {
                result = null;
            } else {
                result = new ArrayList<>();
                for (MContent MContent : contents) {
                    try {
                        if (String.valueOf(7).equals(MContent.getType()) && String.valueOf(type).equals(((SyncFile) MContent.getBase()).type)) {
                            result.add(MContent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            result = SpaceMessageProcessor3.getInstance().getMContentsByType(spaceMessageId, String.valueOf(7), type);
        }
        return result;
    }

    /**
     * Looks only at the first matching entry. Type "34" returns its message text with a null
     * second value. Otherwise the entry's JSON is read as a SyncFile and its uri and sub_uri are
     * returned. An empty list or a failed parse gives null.
     */
    protected Pair<String, String> findFirstSyncFile(String messageId, int type) {
        Pair<String, String> result = null;
        List<MContent> MContents = queryContents(messageId, type);
        if (MContents != null) {
            SyncFile syncFile = null;
            if (MContents.size() > 0) {
                MContent content = MContents.get(0);
                if (String.valueOf(34).equals(content.getType())) {
                    return new Pair<>(content.getMessage(), null);
                }
                String jsonData = content.getObject_data();
                try {
                    syncFile = JsonSerializer.fromJsonSafe(jsonData, SyncFile.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (syncFile != null) {
                result = new Pair<>(syncFile.uri, syncFile.sub_uri);
            }
        }
        return result;
    }

    /**
     * Binds music only when at least one track exists. The icon is reset to play first, and then
     * the holder adjusts the controls for the given playback state.
     */
    private void bindMusic(int count, String name, long size, MusicService.State state, MusicService.Locale locale, SyncFileCache info, String key) {
        if (count >= 1) {
            ensureMusicGroup();
            musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
            musicTips.setText(name);
            musicNotify.setText(FileUtils.formatSize(size));
            contentHolder.updateMusicControls(musicIcon, musicPrepareProgress, musicNotify, musicSeek, state, locale, info, contentHolder.findFirstFile(key));
            // Both tags carry the message id. The seek listener compares it with the message the
            // service is currently playing.
            musicIcon.setTag(key);
            musicSeek.setTag(key);
        }
    }

    /**
     * Observers are unregistered first so that no new query or task starts. Then both tasks are
     * cancelled with interruption, the music listener is removed and the dialog dismissed, before
     * the base class cleans up.
     */
    @Override
    public void onDestroy() {
        unregisterObservers();
        if (preferTask != null && !preferTask.isCancelled()) {
            preferTask.cancel(true);
            preferTask = null;
        }
        if (realtimeTask != null && !realtimeTask.isCancelled()) {
            realtimeTask.cancel(true);
            realtimeTask = null;
        }
        if (MusicService.getInstance() != null)
            MusicService.getInstance().removeStateListener(this);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        avatarView.refreshView();
        super.onDestroy();
    }

    /**
     * Cancels any running realtime task, with interruption, and starts a new one for the current
     * message id. Rapid changes therefore leave only the latest request running.
     */
    private void getRealtimeInfo() {
        if (realtimeTask != null && !realtimeTask.isCancelled()) {
            realtimeTask.cancel(true);
            realtimeTask = null;
        }
        realtimeTask = new RealtimeInfoTask(this);
        realtimeTask.execute(spaceMessageId);
    }

    /**
     * Creates the dialog once. Source and callback are set again on every call, so the dialog
     * shares the currently bound content and reports results to this control.
     */
    private ShareDialog getShareDialogZone() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        shareDialog.setShareSource(cacheContent);
        shareDialog.setProcessor(this);

        return shareDialog;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    public void setSpaceMessageId(String spaceMessageId) {
        this.spaceMessageId = spaceMessageId;
    }

    public CacheContent getCacheContent() {
        return this.cacheContent;
    }

    public void showTitleButton() {
        if (this.titleButton != null) {
            this.titleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the praise request. The background result is a UserCreditCount on success, the status
     * message when it equals "64", the Integer -1 on connection failures, and null otherwise.
     * onPostExecute branches on these cases.
     */
    private class PraiseTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return requestPraise(params);
        }

        protected Object requestPraise(String... strings) {
            Object result = null;
            try {

                // On success, the new praise count is written to the counts table, and the
                // realtime row is marked as praised for the same message.
                UserCreditCount creditCount = SpaceMessageProcessor3.getInstance().loadCreditCount(getContext(), strings[0]);
                result = creditCount;
                if (result != null) {
                    String countValue = creditCount.count;
                    //把赞数目记录到数据库
                    DatabaseHelper.getInstance().runAsync(new WaterfallProcessor.UpdateCountsTask(spaceMessageId, countValue, cacheContent.commentCount, String.valueOf(cacheContent.shareCount)));
                    //标记已经赞过了
                    SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
                    // Stored as the string "true". applyRealtimeInfo treats any flag other than
                    // "0" as praised, so this reads back as praised.
                    realtimeInfo.setCommendation_flag(String.valueOf(true));
                    realtimeInfo.setCommendation_count(countValue);
                    DatabaseHelper.getInstance().runAsync(new FriendNewsManager.RealtimeInfoUpdateTask(strings[0], realtimeInfo));
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    Object reason = ((ServerResponseException) e).getStatusMessage();
                    if (String.valueOf(64).equals(reason)) {
                        return reason;
                    }
                } else if (e instanceof ConnectException || e instanceof HttpHostConnectException) {
                    // Connection failures return -1 so onPostExecute can show the network error
                    // instead of the generic failure.
                    return -1;
                }
            }
            return null;
        }

        /**
         * Shows the requesting label and blocks further taps until the result arrives.
         * refreshPraiseState then re-enables the button only if the message is still not praised.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preferView.setText(R.string.requesting);
            preferView.setClickable(false);
        }

        @Override
        protected void onPostExecute(Object creditCount) {
            super.onPostExecute(creditCount);
            try {
                if (creditCount != null && creditCount instanceof UserCreditCount) {
                    UserCreditCount count = (UserCreditCount) creditCount;
                    cacheContent.praiseCount = Integer.parseInt(count.count);
                    cacheContent.praised = true;
                } else if (String.valueOf(64).equals(creditCount)) {
                    cacheContent.praised = true;
                    ToastHelper.showToast(getContext(), getResources().getString(R.string.haspraised), Toast.LENGTH_SHORT, 1);
                } else if (creditCount != null && creditCount instanceof Integer && (Integer) creditCount == -1) {
                    ToastHelper.showToast(getContext(), getResources().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(getContext(), getResources().getString(R.string.requestfailed), Toast.LENGTH_SHORT, 1);
                }
                refreshPraiseState();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and holding the control only weakly, so a pending load does not keep a destroyed
     * control alive.
     */
    private static class RealtimeInfoTask extends AsyncTask<String, Integer, Object> {

        private WeakReference<SpaceContentControl> controlRef;

        public RealtimeInfoTask(SpaceContentControl control) {
            controlRef = new WeakReference<SpaceContentControl>(control);
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadMessage(params);
        }

        protected Object loadMessage(String... strings) {
            SpaceMessage message = null;
            try {
                // Any failure is logged and gives null, and onPostExecute then applies nothing.
                message = SpaceMessageProcessor3.getInstance().getSpaceMessageOrRemote(BaseApplication.getInstance(), strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(Object message) {
            try {
                if (message != null && message instanceof SpaceMessage) {
                    // If the control has already been collected, the loaded message is dropped.
                    if (controlRef == null || controlRef.get() == null) {
                        return;
                    }
                    controlRef.get().applyMessage((SpaceMessage) message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the new state even when no content is bound yet, so bindContent can use it later. The
     * music controls are rebound at once only when the holder and content exist.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache info) {
        musicState = state;
        musicLocale = locale;
        musicInfo = info;
        if (contentHolder != null && cacheContent != null) {
            bindMusic(cacheContent.musicCount, cacheContent.musicName, cacheContent.musicSize, musicState, musicLocale, musicInfo, cacheContent.messageId);
        }
    }

    /**
     * Each observer also watches descendant URIs. Registration happens once, from inflateContent.
     */
    private void onStart() {
        getContext().getContentResolver().registerContentObserver(ContentUris2.spaceContentUri, true, messageObserver);
        getContext().getContentResolver().registerContentObserver(ContentUris2.spaceRealtimeUri, true, realtimeObserver);
        getContext().getContentResolver().registerContentObserver(ContentUris2.spaceContentNewUri, true, cacheObserver);
    }


    /**
     * Removes all three observers. After this, no content change can start a query or a realtime
     * task.
     */
    private void unregisterObservers() {
        if (messageObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(messageObserver);
        }
        if (realtimeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(realtimeObserver);
        }
        if (cacheObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(cacheObserver);
        }
    }
}
