/*
 * Shows one space message as a large detail header. It binds text, images, an inline video player,
 * stationery backgrounds, the sender's credit level, pair-boll state and, for reposts, a framed
 * block with the original message's counts and time. setCacheContent expands the repost frame
 * before handing the content to the superclass. The overridden hooks then pick where content goes:
 * getItemContentGroup chooses the target group, and applyCacheContent chooses between the video
 * player, a direct image URL and a background lookup of a synced file. The dig button runs a
 * RemoteCallTask that reports back through onStart and onResult. Realtime updates arrive in
 * applyMessage, which merges pair state into the cached content, replaces its source message and
 * redraws the repost block.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.task.MContentLoadTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendNewsComment;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditMessage;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.ExecutionCallback;
import com.teltano.loochadroid.ui.controls.tasks.RemoteCallTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DigCreditGetDialog;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;
import com.teltano.loochadroid.ui.widget.StationeryHelper;
import com.teltano.loochadroid.ui.widget.StationeryRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Implements ExecutionCallback so the dig RemoteCallTask can report its start and result back to
 * this view.
 */
public class SpaceContentControlBig extends  SpaceContentControl  implements ExecutionCallback {

    private View digView;
    private TextView titleView;
    private LevelView levelView;
    private RemoteCallTask digTask;
    protected LinearLayout shareContentArea;
    protected SimpleVideoPlayerView videoPlayer;
    private ProgressBar loadingProgress2;
    /**
     * True from onStart until onResult; the dig click handler starts no new task while it is set.
     */
    private boolean digging;
    /**
     * Keeps the last size passed to setImageSize.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Holds the background lookup of the first synced image file; it is cancelled before a new one
     * starts and when onShow runs.
     */
    private ThumbnailTask thumbnailTask;
    private TextView commentHintView;
    private DigCreditGetDialog digCreditDialog;
    private RelativeLayout headImageLayout;
    private StationeryRelativeLayout headStationeryLayout;
    private TextView stationeryContentView;
    private View pairBollArea;
    private TextView pairBollNumberView;
    /**
     * Set in VideoUriTask.onPreExecute and cleared in onPostExecute; the play button ignores taps
     * while it is set.
     */
    private boolean videoLoading = false;

    /**
     * Set by expandHeader, so updateOriginalMessage does not apply the frame styling a second time
     * once it has run.
     */
    private boolean headerExpanded = false;
    private TextView originalMessageView;
    private View originalMessageGroup;
    private TextView loveCountView;
    private TextView commentCountView;
    private TextView forwardCountView;
    private TextView timeView2;
    private View headLayoutFrame;
    /**
     * Chooses picture type 1 instead of 0 when the content image is loaded, both directly and
     * through ThumbnailTask.
     */
    private boolean isGif = false;

    public SpaceContentControlBig(Context context) {
        super(context);
    }
    /**
     * Only the false case acts: it hides the dig area and the play button. Passing true leaves the
     * current visibility as it is.
     */
    public void setIsHome(boolean IsHome) {
        if (!IsHome){
            hideDigArea();
            videoPlayView.setVisibility(GONE);
        }
    }
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        initViews(context);
        if (contentImage != null) {
            // Clears any image-type listener the superclass may have set. Tapping the image starts
            // MContentLoadTask with the path stored in the view's tag.
            contentImage.setOnImageTypeListener(null);
        }
        contentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                // The tap is ignored when no holder has been set.
                if (contentHolder != null) {
                    new MContentLoadTask(getContext(), contentHolder).execute(path);
                }
            }
        });
    }
    /**
     * Looks up every child view in the inflated layout, so it must run after super.inflateContent.
     * Level and title start invisible, and showCredit reveals them only when an honorary title is
     * present.
     */
    private void initViews(Context context){
        shareContentArea = (LinearLayout)findViewById(R.id.id_message_item_share_content_area);
        digView = findViewById(R.id.id_space_message_dig);
        loadingProgress2 = (ProgressBar)findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
        levelView = (LevelView)findViewById(R.id.id_space_message_item_level);
        titleView = (TextView)findViewById(R.id.id_space_message_item_title);
        commentHintView = (TextView) findViewById(R.id.id_campus_show_to_home_first);
        headImageLayout = (RelativeLayout) findViewById(R.id.id_head_image_layout);
        headStationeryLayout = (StationeryRelativeLayout) findViewById(R.id.id_head_stationery_layout);
        stationeryContentView = (TextView) findViewById(R.id.id_campus_stationery_content);
        pairBollArea = findViewById(R.id.id_pair_boll_area);
        pairBollNumberView = (TextView) findViewById(R.id.id_pair_boll_number);
        videoPlayer = (SimpleVideoPlayerView) findViewById(R.id.id_simple_video_player);

        headLayoutFrame = findViewById(R.id.id_head_layout_frame);
        originalMessageView = (TextView)findViewById(R.id.id_campus_original_message);
        originalMessageGroup = findViewById(R.id.id_campus_original_message_group);
        loveCountView = (TextView)findViewById(R.id.id_campus_original_message_love_count);
        commentCountView = (TextView)findViewById(R.id.id_campus_original_message_comment_count);
        forwardCountView = (TextView)findViewById(R.id.id_campus_original_message_forward_count);
        timeView2 = (TextView)findViewById(R.id.id_campus_original_message_time);
        levelView.setVisibility(INVISIBLE);
        titleView.setVisibility(INVISIBLE);

        digView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dig needs bound content and no dig already in flight; the task receives the
                // content id.
                if(getCacheContent() != null && !digging){
                    digTask  = new RemoteCallTask(context,SpaceContentControlBig.this);
                    digTask.execute(getCacheContent().id);
                }
            }
        });
        videoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startVideoLoad would cancel and restart a running lookup, so this check keeps
                // repeated taps from restarting it.
                if (!videoLoading) {
                    startVideoLoad();
                }
            }
        });

        // Opens the original message's space, but only for a repost whose source message info is
        // present. Keys 30 and 31 of that info fill the owner id and space id extras, and the
        // repost's stationery is passed along when it has one.
        headLayoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasRepostSource(cacheContent) && cacheContent.sourceMessage.messageInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ActCampusSpaceDetail.class);
                    if (cacheContent.stationery != null) {
                        intent.putExtra("stationery", cacheContent.stationery);
                    }
                    intent.putExtra("is_home_space", cacheContent.homeSpace);
                    intent.putExtra("space_owner_id",
                            cacheContent.sourceMessage.messageInfo.get(30));

                    intent.putExtra("space_id",
                            cacheContent.sourceMessage.messageInfo.get(31));
                    intent.putExtra("FROM","not_waterfall");
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                }
            }
        });
    }

    /**
     * Shows or hides the pair-boll area from the cached content. For app type 14 the area is
     * shown, and the count appears only once the message is paired. For any other type both are
     * hidden. It reads cacheContent without a null check, so content must be set before it runs.
     */
    public void unregisterObservers() {
        // type 14: pair-boll message
        if (String.valueOf(14).equals(cacheContent.appType)) {
            pairBollArea.setVisibility(VISIBLE);
            if (cacheContent.paired) {
                pairBollNumberView.setVisibility(VISIBLE);
                pairBollNumberView.setText(String.valueOf(cacheContent.pairCount));
            } else {
                pairBollNumberView.setVisibility(GONE);
            }
        } else {
            pairBollArea.setVisibility(GONE);
            pairBollNumberView.setVisibility(GONE);
        }
    }

    /**
     * Hides the image header and lets StationeryHelper style the stationery layout. setImageSize
     * does the reverse, so whichever of the two runs last decides which header is shown.
     */
    public void setStationery(Stationery stationery) {
        headImageLayout.setVisibility(GONE);
        StationeryHelper.applyStationery(headStationeryLayout, stationery);
    }

    public void clearStationery() {
        headStationeryLayout.clearStationery();
    }

    public void setGif(boolean value){
        isGif = value;
    }
    /**
     * Scales the content image to the view's width while keeping the image's aspect ratio. For
     * example, a 1080 px wide view and an 800x600 image give a height of 1080*600/800 = 810.
     */
    public void setImageSize(int width,int height){
        imageWidth = width;
        imageHeight = height;

        // The image header is shown only when the inline video player is not taking its place.
        if (videoPlayer.getVisibility() != VISIBLE) {
            headImageLayout.setVisibility(VISIBLE);
        }
        headStationeryLayout.setVisibility(GONE);

        int availableWidth = getWidth();
        // Returns early on a zero dimension, which also covers a view that has not been laid out
        // yet and so has width 0; the header visibility has already been switched at this point.
        if(contentImage == null||width == 0||height == 0||availableWidth == 0){
            return;
        }
        ViewGroup.LayoutParams params = contentImage.getLayoutParams();
        int scaledHeight = availableWidth*height/width;
        // Layout params are written only when they change, which avoids a relayout on every rebind
        // of the same size.
        if(params.width != availableWidth || params.height != scaledHeight){
            params.width = availableWidth;
            params.height = scaledHeight;
            contentImage.setLayoutParams(params);
        }
    }

    public void hideDigArea(){
        // Works with layouts that have no dig area, because a missing view is simply skipped.
        View view = findViewById(R.id.id_space_message_dig_area);
        if(view != null)
            view.setVisibility(GONE);
    }
    @Override
    public void onHide() {
        super.onHide();
        // Stops playback when the header is hidden; pause does the same below.
        videoPlayer.stop2();
    }

    @Override
    public void pause() {
        super.pause();
        videoPlayer.stop2();
    }

    /**
     * Resets the large bitmap, cancels any pending dig and thumbnail tasks and releases the video
     * player, so no result from earlier work lands in the view after this point.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (contentImage != null && contentImage instanceof BigLoadableImageView) {
            ((BigLoadableImageView)contentImage).resetBitmap();
        }
        if(digTask != null && !digTask.isCancelled()){
            digTask.cancel(true);
        }
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
        }
        digTask = null;
        videoPlayer.release();
    }

    @Override
    protected LoadableImageView createContentImage() {
        // The content image comes from the inflated layout; the cast requires that view to be a
        // BigLoadableImageView.
        return (BigLoadableImageView) findViewById(R.id.id_gallery_image_content);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_space_comment_big_head;
    }

    @Override
    public void setCacheContent(CacheContent content) {
        // The header is expanded before super.setCacheContent binds anything, so
        // getItemContentGroup and updateOriginalMessage already see the repost layout.
        // hasRepostSource reads the argument, so this looks at the content being bound.
        if (hasRepostSource(content)) {
            expandHeader();
        }
        // A news-comment holder receives the content as well, before the superclass binding runs.
        if (contentHolder instanceof ActCampusFriendNewsComment.NewsCommentHolder) {
            ((ActCampusFriendNewsComment.NewsCommentHolder) contentHolder).setCacheContent2(content);
        }
        super.setCacheContent(content);
    }

    /**
     * The video player is made visible before super.bindContent. applyCacheContent and
     * VideoUriTask both test that visibility to choose the inline player over the image view or
     * the external player activity.
     */
    @Override
    protected void bindContent() {
        // media type 61: video, played in the inline player
        if (61 == cacheContent.mediaType) {
            headImageLayout.setVisibility(GONE);
            videoPlayer.setVisibility(VISIBLE);
            startVideoLoad();
        }
        super.bindContent();
        // Refreshes the pair-boll area for the newly bound content.
        unregisterObservers();
        // For category 0 with app type 12, 202 or 204, the add-share-and-comment bar is hidden.
        // The view is looked up without a null check, so the layout must contain it.
        if(cacheContent != null && String.valueOf(0).equals(cacheContent.category)
                && (String.valueOf(12).equals(cacheContent.appType)
                || String.valueOf(202).equals(cacheContent.appType)
                || String.valueOf(204).equals(cacheContent.appType)))
            findViewById(R.id.id_layout_addshareandcomment).setVisibility(GONE);

        // Builds the credit from the cached level and title; showCredit displays nothing unless
        // the title is non-blank.
        CreditInfo credit = new CreditInfo();
        credit.level = String.valueOf(cacheContent.level);
        credit.honorary_title = cacheContent.honoraryTitle;
        showCredit(credit);
        if (commentHintView != null) {
            int des = GONE;
            // bit 1: first comment on this message earns double credit
            if ((cacheContent.commentFlags & 1) == 1) {
                des = VISIBLE;
            }
            if (des == VISIBLE) {
                String show = getResources().getString(R.string.str_double_credit);
                // The double-credit phrase is wrapped in a coloured font tag, inserted into the
                // format string and rendered through Html.fromHtml, so only that phrase is
                // coloured.
                String str = "<font color=\"#e45950\">" + show + "</font>";
                Spanned txt = Html.fromHtml(getResources().getString(R.string.str_first_space_message_comment, str));
                commentHintView.setText(txt);
            }
            commentHintView.setVisibility(des);
        }

        // Stationery text is drawn only while the stationery header is visible, meaning
        // setStationery ran after the last setImageSize. A long press offers a single menu entry
        // that copies the shown text.
        if (headStationeryLayout.getVisibility() == VISIBLE) {
            StationeryHelper.showStationeryText(getContext(), stationeryContentView,
                    headStationeryLayout.getStationery(), cacheContent.text);
            stationeryContentView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String[] menus = new String[]{
                            getContext().getString(R.string.menu_personal_message_copy)};
                    CustomDialog dialog = new CustomDialog.Builder(getContext())
                            .setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title)
                            .setListItems(menus, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the android.text ClipboardManager, whose setText copies
                                    // the displayed stationery text.
                                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(stationeryContentView.getText());
                                    ToastHelper.showToast(getContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
                                }
                            }).create();
                    dialog.show();
                    return true;
                }
            });
        }
        // Users cannot dig their own message, so the dig area is hidden when the sender is the
        // logged-in user.
        if (LoochaSettings.getLoginUserId().equals(cacheContent.senderId)) {
            hideDigArea();
        }
        // The repost block is filled last, after the credit, hint and stationery steps above.
        updateOriginalMessage();
    }

    @Override
    protected ViewGroup getItemContentGroup() {
        ViewGroup contentArea;
        // For a repost, the forwarded item's content goes into shareContentArea, which is made
        // visible here; otherwise the superclass's group is used.
        if (hasRepostSource(cacheContent)) {
            shareContentArea.setVisibility(VISIBLE);
            contentArea = shareContentArea;
        } else {
            contentArea = super.getItemContentGroup();
        }
        return contentArea;
    }

    /**
     * Returns at once for content that is not a repost. Each count starts at its label plus " 0",
     * so a missing or blank value shows zero. For example, key 25 set to "7" gives the praised
     * label plus " 7". Key 24 feeds the comment count and key 26 the share count. Key 32 is parsed
     * as a long and shown as a relative time.
     */
    private void updateOriginalMessage() {
        if (hasRepostSource(cacheContent)) {
            if (!headerExpanded) {
                expandHeader();
            }
        } else {
            return;
        }

        final String SPACE = "";
        loveCountView.setText(getContext().getString(R.string.praised) + " 0");
        commentCountView.setText(getContext().getString(R.string.comment) + " 0");
        forwardCountView.setText(getContext().getString(R.string.share) + " 0");
        timeView2.setText(SPACE);
        String ownerName  = null;
        String spaceName  = null;
        if (cacheContent.sourceMessage != null && cacheContent.sourceMessage.messageInfo != null) {
            String love = cacheContent.sourceMessage.messageInfo.get(25);
            if (!StringUtils.isBlank(love)) {
                loveCountView.setText(getContext().getString(R.string.praised) + " " + love);
            }
            String comment = cacheContent.sourceMessage.messageInfo.get(24);
            if (!StringUtils.isBlank(comment)) {
                commentCountView.setText(getContext().getString(R.string.comment) + " " + comment);
            }
            String forward = cacheContent.sourceMessage.messageInfo.get(26);
            if (!StringUtils.isBlank(forward)) {
                forwardCountView.setText(getContext().getString(R.string.share) + " " + forward);
            }
            String time = cacheContent.sourceMessage.messageInfo.get(32);
            if (!StringUtils.isBlank(time)) {
                timeView2.setText(DateUtils2.formatRelativeTime(getContext(), ValueParser.parseLong(time)));
            }
            ownerName = cacheContent.sourceMessage.messageInfo.get(27);
            spaceName = cacheContent.sourceMessage.messageInfo.get(29);
        }

        // With stationery visible, the message text is drawn in the stationery view, so the
        // original-message line carries only the owner and space.
        boolean hasStationery = headStationeryLayout != null && headStationeryLayout.getVisibility() == VISIBLE;
        String ownerAndSpace = "";
        // Both the owner name (key 27) and the space name (key 29) must be non-blank for the
        // combined label; otherwise it stays empty.
        if (!StringUtils.isBlank(spaceName) && !StringUtils.isBlank(ownerName)) {
            ownerAndSpace = getContext().getString(R.string.at_friends_formate, ownerName, spaceName);
        }
        String content = "";
        if (!StringUtils.allBlank(cacheContent.text) && !hasStationery) {
            // The label and the message text are joined with ": ", with mentions stripped from the
            // text first.
            content =  ownerAndSpace + ": " + MentionParser.stripMentions(cacheContent.text);
        } else {
            content =  ownerAndSpace;
        }

        if (!hasStationery) {
            setOriginalTextValue(content);
        } else {
            setOriginalTextValue(ownerAndSpace);
            StationeryHelper.showStationeryText(getContext(), stationeryContentView,
                    headStationeryLayout.getStationery(), cacheContent.text);
        }

        // The main text view shows the reposter's forwardText, while the original message text
        // goes into originalMessageView.
        setTextValue(cacheContent.forwardText);
    }
    /**
     * Formats the text and hides the view when the result is blank. This method never makes the
     * view visible again; only expandHeader does that.
     */
    protected void setOriginalTextValue(String text) {
        text = formatText(text);
        if (!StringUtils.isBlank(text)) {
            MessageItemHolder.setSpannableText(originalMessageView, getContext(), true, false, text, null, null);
        } else {
            originalMessageView.setVisibility(GONE);
        }
    }

    /**
     * Applies a realtime update; a null message is ignored. Keys 9 and 10 carry the level and
     * honorary title. If messageInfo is missing, showCredit receives an empty credit and shows
     * nothing.
     */
    @Override
    protected void applyMessage(SpaceMessage realtimeMessage) {
        if (realtimeMessage == null) {
            return;
        } else {
            applyRealtimeInfo(realtimeMessage.getRealtimeInfo());
            CreditInfo credit = new CreditInfo();
            Map<Integer, String> messageInfo = realtimeMessage.getMessageInfo();
            if (messageInfo != null) {
                credit.level = messageInfo.get(9);
                credit.honorary_title = messageInfo.get(10);

                if (cacheContent != null) {
                    // Key 19 equal to "true" marks the message paired. Because of the OR, an
                    // update can set paired but never clear it.
                    boolean canApply = String.valueOf(true).equals(messageInfo.get(19));
                    cacheContent.paired |= canApply;

                    String canPairStr = messageInfo.get(21);
                    // An absent key 21 counts as pairable, and any value other than "true" counts
                    // as not pairable.
                    boolean canPair = canPairStr == null || String.valueOf(true).equals(canPairStr);
                    cacheContent.canPair = canPair;

                    unregisterObservers();
                    refreshCommentCount();
                    // The whole realtime messageInfo becomes the new source message, and
                    // updateOriginalMessage then reads its counts and names.
                    cacheContent.sourceMessage = new SpaceMessageContent(messageInfo);
                }
                updateOriginalMessage();
            }
            showCredit(credit);
        }
    }

    /**
     * Needs a non-blank honorary title. A level that does not parse as an integer leaves levelView
     * as it was, while the title is still shown.
     */
    protected void showCredit(CreditInfo credit) {
        if (credit != null && !StringUtils.isBlank(credit.honorary_title)) {
            if(levelView != null){
                try {
                    final int level = Integer.parseInt(credit.level);
                    levelView.setLevel(level);
                    levelView.setVisibility(VISIBLE);
                } catch (NumberFormatException e) {
                }
            }
            if(titleView != null){
                titleView.setText(credit.honorary_title);
                titleView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * bindImages always runs first; then one of three paths follows. With a media URL, the URL
     * goes straight to the player, or to the image view and holder. With no URL but a positive
     * image width, ThumbnailTask looks up a synced file in the background. Otherwise the thumbnail
     * is given to a visible player and the superclass handles the rest.
     */
    @Override
    protected void applyCacheContent(CacheContent cacheContent) {
        bindImages(cacheContent.photoCount, cacheContent.videoCount, null, cacheContent.imageInfo, cacheContent.id);
        if (!StringUtils.isBlank((cacheContent.mediaUrl))) {
            if (videoPlayer.getVisibility() == VISIBLE) {
                videoPlayer.setVideoUrl(Uri.parse(cacheContent.mediaUrl));
                videoPlayer.setThumbPath(cacheContent.thumbPath);
            } else {
                // The picture type must be set before startLoad so that GIF content is loaded as
                // type 1.
                contentImage.setPictureType(isGif ? 1 : 0);
                contentImage.startLoad(cacheContent.mediaUrl, cacheContent.thumbPath);
                contentHolder.setImageUri(cacheContent.mediaUrl);
            }
        } else if (cacheContent.imageWidth > 0) {
            // The previous lookup is cancelled so that only the latest lookup loads an image.
            if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
                thumbnailTask.cancel(true);
            }
            thumbnailTask = new ThumbnailTask(cacheContent.thumbPath);
            thumbnailTask.execute(1);
        } else {
            if (videoPlayer.getVisibility() == VISIBLE) {
                videoPlayer.setThumbPath(cacheContent.thumbPath);
            }
            super.applyCacheContent(cacheContent);
        }
    }

    /**
     * Clickability is reset to true on every refresh. Praised content becomes unclickable, gets
     * the liked icon and the already-praised label. For example, praised with a count of 3 shows
     * the already-praised label plus " 3".
     */
    @Override
    protected void refreshPraiseState() {
        if (preferView != null) {
            preferView.setClickable(true);

            String text = getContext().getString(R.string.praised);
            if (cacheContent != null) {
                if (cacheContent.praised) {
                    preferView.setClickable(false);
                    text = getContext().getString(R.string.haspraised);
                    preferView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                }

                if (cacheContent.praiseCount > 0) {
                    text += " " + cacheContent.praiseCount;
                }
            }
            preferView.setText(text);
        }
    }

    /**
     * For an unpaired type-14 message, a viewer who is not logged in or is not the owner sees the
     * rush-pair label. Everyone else sees the comment label with the parsed count when it is above
     * zero, for example "5" gives the label plus " 5".
     */
    @Override
    protected void refreshCommentCount() {
        if (commentView != null) {
            commentView.setClickable(true);
            commentView.setEnabled(true);
            if (String.valueOf(14).equals(cacheContent.appType) && !cacheContent.paired
                    && (!LoochaSettings.isLoggedIn() || !LoochaSettings.getLoginUserId().equals(cacheContent.ownerId))) {
                commentView.setText(R.string.rush_pair_boll);
            } else {
                String text = getContext().getString(R.string.comment);
                if (cacheContent != null) {
                    int commentCount = ValueParser.parseInt(cacheContent.commentCount);
                    if (commentCount > 0) {
                        text += " " + cacheContent.commentCount;
                    }
                }
                commentView.setText(text);
            }
        }
    }

    /**
     * Blocks commenting on an unpaired type-14 message that can no longer be paired and shows a
     * toast instead; all other cases go to the superclass. Nothing happens without content.
     */
    @Override
    public void sendComment() {
        if (cacheContent != null) {
            if (String.valueOf(14).equals(cacheContent.appType)
                    && !cacheContent.paired && !cacheContent.canPair) {
                ToastHelper.showToast(getContext(), R.string.rush_pair_already, Toast.LENGTH_SHORT);
            } else {
                super.sendComment();
            }
        }
    }

    /**
     * Shows the already-shared label when the content is shared, and appends the share count when
     * it is above zero.
     */
    @Override
    protected void refreshShareState() {
        if (shareView != null) {
            String text = getContext().getString(R.string.share);
            if (cacheContent != null) {
                if (cacheContent.shared) {
                    text = getContext().getString(R.string.hasshared);
                }

                if (cacheContent.shareCount > 0) {
                    text += " " + cacheContent.shareCount;
                }
            }
            shareView.setText(text);
        }
    }

    /**
     * Holds the latest video lookup; startVideoLoad cancels it before starting a new one.
     */
    private VideoUriTask videoUriTask;
    /**
     * Resolves the video to play. The first content entry of format 5 is read as SyncFile JSON.
     * The local file is used if it exists, otherwise the remote uri if it is non-empty, otherwise
     * null. Any exception, such as an empty content list at get(0), also yields null.
     */
    private class VideoUriTask extends AsyncTask<Void, Void, Uri> {
        @Override
        protected void onPreExecute() {
            videoLoading = true;
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(Void... params) {
            if (getCacheContent() == null) return null;
            // format 5: video file
            List<MContent> contents = queryContents(getCacheContent().id, 5);
            Uri uri;
            try {
                SyncFile file = JsonSerializer.fromJsonSafe(contents.get(0).getObject_data(), SyncFile.class);
                uri = null;
                if (file != null) {
                    File f = new File(file.local_uri);
                    uri = f.exists() ? Uri.fromFile(f) : (TextUtils.isEmpty(file.uri) ? null : Uri.parse(file.uri));
                }
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                if (videoPlayer.getVisibility() == VISIBLE) {
                    Log.d("AsyncControl", "setVideoUrl: " + uri);
                    videoPlayer.setVideoUrl(uri);
                } else {
                    Intent intent = new Intent(getContext(), ActVideoPlayer.class);
                    intent.setDataAndType(uri, "video/*");
                    getContext().startActivity(intent);
                }
            }
            videoLoading = false;
        }
    }

    /**
     * Cancels any running lookup, then starts a fresh one, so only one lookup runs at a time.
     */
    private void startVideoLoad() {
        if (videoUriTask != null && !videoUriTask.isCancelled()) {
            videoUriTask.cancel(true);
            videoUriTask = null;
        }
        videoUriTask = new VideoUriTask();
        videoUriTask.execute();
    }

    /**
     * Creates the dialog once and reuses it for later digs.
     */
    private DigCreditGetDialog getDigCreditGetDialog(){
        if(digCreditDialog == null){
            digCreditDialog = new DigCreditGetDialog(getContext());
        }
        return digCreditDialog;
    }
    @Override
    public void onStart() {
        // Marks a dig in progress and shows the spinner until onResult.
        digging = true;
        loadingProgress2.setVisibility(VISIBLE);
    }

    /**
     * Always hides the spinner and clears the digging flag. A result that is not a
     * UserCreditMessage stops there.
     */
    @Override
    public void onResult(Object result) {
        loadingProgress2.setVisibility(GONE);
        digging = false;
        if(result != null && result instanceof UserCreditMessage){
            UserCreditMessage message = (UserCreditMessage)result;
            // A now_credit of "0" shows the duplicate-dig toast, using the application context.
            // Any other value shows the credit dialog, unless the view's context is an Activity
            // that is finishing.
            if(message != null && "0".equals(message.now_credit)){
                Context context = BaseApplication.getInstance().getApplicationContext();
                ToastHelper.showToast(context,context.getString(R.string.toast_dig_duplicated),Toast.LENGTH_SHORT);
            }else {
                if(getContext() != null && (!(getContext() instanceof Activity) ||
                        ((((Activity)getContext()) != null) && !(((Activity)getContext()).isFinishing())))){
                    getDigCreditGetDialog().showCredit(message);
                }
            }
        }
    }

    // Checks the given content.
    private boolean hasRepostSource(CacheContent content) {
        // A repost has a non-blank source id other than "0". For example, "0" gives false and
        // "123" gives true.
        return content != null && !StringUtils.isBlank(content.sourceId)
                && !String.valueOf(0).equals(content.sourceId);
    }

    /**
     * Marks the header expanded and frames the repost block. It shows the original-message views,
     * sets every margin to twice the divider height and makes the user info group transparent. The
     * cast requires the frame's parent to be a LinearLayout.
     */
    private void expandHeader() {
        headerExpanded = true;
        headLayoutFrame.setBackgroundResource(R.drawable.bg_share_message);

        originalMessageView.setVisibility(VISIBLE);
        originalMessageGroup.setVisibility(VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headLayoutFrame.getLayoutParams();
        int margin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.group_main_page_divider_height);
        params.topMargin = margin * 2;
        params.bottomMargin = margin * 2;
        params.leftMargin = margin * 2;
        params.rightMargin = margin * 2;
        headLayoutFrame.setLayoutParams(params);

        findViewById(R.id.id_space_message_user_info_group).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Looks up the first synced image file (format 3) in the background. The pair's two strings
     * are passed to startLoad as the URL and thumbnail, and the holder gets the first. Without a
     * pair, the thumbnail path given at construction is loaded instead, if it is non-empty.
     */
    private class ThumbnailTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Pair<String, String>> {
        private String path;

        public ThumbnailTask(String path) {
            this.path = path;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... params) {
            if (getCacheContent() == null) return null;
            // format 3: image file
            Pair<String, String> pair = findFirstSyncFile(getCacheContent().id, 3);
            return pair ;
        }

        @Override
        protected void onPostExecute(Pair<String, String> pair) {
            // The picture type is set before either load branch, so both branches honour the GIF
            // flag.
            contentImage.setPictureType(isGif ? 1 : 0);
            if (pair != null) {
                contentImage.startLoad(pair.first, pair.second);
                contentHolder.setImageUri(pair.first);

            } else if (!TextUtils.isEmpty(path)) {
                contentImage.loadImage(path);
                contentHolder.setImageUri(path);
            }
        }
    }
}
