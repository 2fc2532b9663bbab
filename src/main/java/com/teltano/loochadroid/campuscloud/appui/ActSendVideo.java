/*
 * Previews a recorded video and lets the user add a comment and a list of mentioned friends, then
 * hand everything to a RecordVideoPresenter for posting. onCreate reads the video path, thumbnail
 * path and rotation from the launching intent, wires the player and the buttons, and positions the
 * overlay and the retake button. Clicks are dispatched by view id to send, pick mentioned friends,
 * retake or quit. The friend picker's result replaces atFriends, which drives both the label text
 * and the id list attached on send. The player is released when the activity is destroyed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.ActionType;
import com.teltano.loochadroid.campuscloud.presenter.SimpleRefreshView;
import com.teltano.loochadroid.campuscloud.presenter2.RecordVideoPresenter;
import com.teltano.loochadroid.campuscloud.view.EmptyChildView;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 发送视频页面：只负责显示和控制操作
 */

public class ActSendVideo extends SlidingContentActivity<SimpleRefreshView<EmptyChildView>>
        implements View.OnClickListener, EmptyChildView{

    /**
     * Read from the "file_path" and "thumb" intent extras and saved under the same keys in
     * onSaveInstanceState.
     */
    private String mediaPath;
    private String thumbPath;
    private int rotation;
    private SimpleVideoPlayerView videoPlayer;
    private TextView atFriendsText;
    private EditText commentInput;
    private View sendButton;
    private View retakeButton;
    /**
     * Friends picked for mention; replaced as a whole on each picker result and turned into
     * numeric ids on send.
     */
    private ArrayList<RecordPair> atFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_send_video);
        Intent intent = getIntent();
        if(intent != null) {
            mediaPath = intent.getStringExtra("file_path");
            thumbPath = intent.getStringExtra("thumb");
            // Defaults to 1 when the extra is absent; it is later sent as a string in the upload's
            // rotate field.
            rotation = intent.getIntExtra("rotation", 1);
            atFriends = new ArrayList<RecordPair>();
            videoPlayer = (SimpleVideoPlayerView) findViewById(R.id.id_simple_video_player);
            atFriendsText = (TextView) findViewById(R.id.id_at_friends);
            commentInput = (EditText) findViewById(R.id.id_comment);
            sendButton = findViewById(R.id.id_send);
            retakeButton = findViewById(R.id.id_re_take);
            View muskView = findViewById(R.id.id_video_play_musk);
            ((RelativeLayout.LayoutParams) muskView.getLayoutParams()).setMargins(0, Math.round(BaseApplication.getInstance().getScreenWidth() * 0.75f), 0, 0);
            muskView.requestLayout();
            // Focus is requested in a posted Runnable, so it runs after the view is attached and
            // laid out.
            commentInput.post(new Runnable() {
                @Override
                public void run() {
                    commentInput.requestFocus();
                }
            });
            if(!TextUtils.isEmpty(mediaPath)) {
                videoPlayer.setVideoPath(mediaPath);
            }
            ImageView quitImage = new ImageView(this);
            quitImage.setId(R.id.id_quit);
            quitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            quitImage.setImageResource(R.drawable.ic_quit_micro_video);
            quitImage.setBackgroundResource(R.drawable.bg_trans_black);
            quitImage.setPadding(0, 0, StringUtils.dipToPixels(this, 15), 0);
            quitImage.setOnClickListener(this);
            setHeadLeftArea(quitImage);
            atFriendsText.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            retakeButton.setOnClickListener(this);
            if(thumbPath != null) {
                videoPlayer.setThumbPath(thumbPath);
            }

            final View foregroundPane = findViewById(R.id.foreground_pane);
            // Runs on every layout pass, so the retake button's position follows the keyboard
            // showing and hiding.
            foregroundPane.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int rootViewHeight = foregroundPane.getRootView().getHeight();
                            int pannableViewHeight = foregroundPane.getHeight();
                            // The keyboard height is taken as root view height minus pane height;
                            // for example 1920 - 1100 = 820px, which is over 100, so the button
                            // moves up to -100dp instead of -50dp.
                            int keyboardHeight = rootViewHeight - pannableViewHeight;
                            int marginTop = StringUtils.dipToPixels(ActSendVideo.this, 48);
                            int marginTop2 = StringUtils.dipToPixels(ActSendVideo.this, -50);
                            int marginRight = StringUtils.dipToPixels(ActSendVideo.this, 15);
                            if (keyboardHeight > 100) {
                                marginTop2 = StringUtils.dipToPixels(ActSendVideo.this, -100);
                            }
                            // A 48dp square button, 15dp in from the overlay's right edge, aligned
                            // to the overlay's top and right.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marginTop, marginTop);
                            lp.setMargins(0, marginTop2, marginRight, 0);
                            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.id_video_play_musk);
                            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_video_play_musk);
                            retakeButton.setLayoutParams(lp);
                            retakeButton.setBackgroundResource(R.drawable.ic_micro_video_retake);

                        }
                    });
            setPresenter(new RecordVideoPresenter());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The paths are saved only when present; rotation is always saved.
        if(mediaPath != null) {
            outState.putString("file_path", mediaPath);
        }
        if(thumbPath != null) {
            outState.putString("thumb", thumbPath);
        }
        outState.putInt("rotation", rotation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_send:
                // The thumbnail path goes into sub_uri and the video path into local_uri, and
                // rotation is stored as text.
                SyncFileCache syncFile = SyncFileCache.fromFile(mediaPath, -1l, 5);
                syncFile.syncFile.sub_uri = thumbPath;
                syncFile.syncFile.local_uri = mediaPath;
                syncFile.syncFile.rotate = String.valueOf(rotation);
                List<SyncFileCache> videos = new ArrayList<SyncFileCache>();
                videos.add(syncFile);
                String content = commentInput.getText().toString().trim();
                ActionType actionType = new ActionType();
                actionType.forHomePage = true;
                actionType.attachments = videos;
                // The mentioned friends' ids go with the post as extraContent, and the title
                // passed to submit is an empty string.
                actionType.extraContent = buildIdList();
                getPresenter().submit("", content, actionType);
                break;
            case R.id.id_at_friends:
                openAtFriendsPicker();
                break;
            case R.id.id_re_take:
                getPresenter().openRecorder();
                break;
            case R.id.id_quit:
                onBackPressed();
                break;
        }
    }

    /*** 打开@好友页面 **/
    private void openAtFriendsPicker() {
        // A toast is shown only when more than ten friends are already picked; otherwise the
        // picker opens with a limit of 10 and the current selection.
        if(atFriends != null && atFriends.size() > 10) {
            ToastHelper.showToast(this, getString(R.string.at_can_not_more_than_ten), 0, 1);
        } else {
            CampusActivityManager.startFriendChoose(this, -1, null, null, 10, atFriends, true, null, false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 19 the list in "at_all_info_list" replaces the current selection;
            // results without that extra leave it unchanged.
            case 19:
                if(data != null && data.hasExtra("at_all_info_list")) {
                    ArrayList<RecordPair> newFriends = (ArrayList<RecordPair>) data.getSerializableExtra("at_all_info_list");
                    atFriends.clear();
                    atFriends.addAll(newFriends);
                    refreshAtFriendsText();
                }
                break;
        }
    }

    private void refreshAtFriendsText() {
        if(atFriends != null && atFriends.size() > 0) {
            String text = getString(R.string.at_friends_count, atFriends.size());
            Spannable spannable = new SpannableString(text);
            // The coloured span starts at index 1 and covers one character for counts below 10 or
            // two for larger ones; for example 3 colours [1,2) and 12 colours [1,3).
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_blue)), 1, atFriends.size() < 10 ? 2:3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            atFriendsText.setText(spannable);
        } else {
            atFriendsText.setText(R.string.at_friends);
        }
    }

    private IdList buildIdList() {
        IdList idList = new IdList();
        ArrayList<Long> ids = new ArrayList<Long>();
        for(RecordPair pair : atFriends) {
            // Each server field is parsed as a long, so a non-numeric value throws
            // NumberFormatException; an empty selection gives an empty id list.
            ids.add(Long.valueOf(pair.server));
        }
        idList.ids = ids;
        return idList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the superclass teardown.
        videoPlayer.release();
    }
}
