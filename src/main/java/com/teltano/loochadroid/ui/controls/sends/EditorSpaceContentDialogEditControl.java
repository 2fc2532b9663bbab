/*
 * Builds a titled space post from several inputs and hands it to the base class's send.
 * sendMessage first requires a non-blank title and text. If a thumbnail is attached but no cropped
 * result exists yet, it opens a cropper for the first type-3 attachment and returns null. The crop
 * result comes back through onActivityResult request 6, which stores the path and calls
 * sendMessage again. On that second pass the cropped image with its marker, the title, text, voice
 * and music are appended to pendingItems and super.sendMessage sends them. Voice arrives through
 * onRecordSaved and music through request 4, and each is held in a field until a send or a delete.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.view.MusicPlayer;
import com.teltano.loochadroid.ui.widget.VoicePlayerView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

/**
 * Editor for a titled space post. The title, text, optional cropped image, recorded voice and
 * picked music are each appended to pendingItems before the base send runs, and the title is
 * required.
 */
public class EditorSpaceContentDialogEditControl extends SpaceContentDialogEditControl implements MusicPlayer.DeleteListener {

    /**
     * Path of the cropped image from request 6. While it is null and thumbnails exist, sendMessage
     * starts a crop instead of sending. It is reset to null on every sending pass, so the next
     * post crops again.
     */
    private String resultFilePath;
    private ImageView voiceDeleteButton;
    private EditText titleEdit;

    private VoicePlayerView voiceView;
    private MusicPlayer musicPlayer;
    /**
     * First music file chosen through request 4, shown in musicPlayer and appended by addMusic;
     * onMusicDelete clears it.
     */
    private SyncFileCache musicData;
    /**
     * Most recent recording from onRecordSaved; a newer recording replaces it and the delete
     * button clears it.
     */
    private SyncFileCache pendingVoice;

    private CheckBox anonymousCheckBox;
    private LinearLayout controlsBgLayout;

    /**
     * Constructor context, used for the validation toasts and for voice playback.
     */
    private Context context;

    public EditorSpaceContentDialogEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EditorSpaceContentDialogEditControl(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayout() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_loocha_editor_topic_message_edit_controls_with_at;
    }

    /**
     * Static, so every instance shares one handler. The no-argument Handler binds to the looper of
     * the thread that first initializes this class.
     */
    protected static Handler uiHandler = new Handler();

    @Override
    public void initViews() {
        super.initViews();
        controlsBgLayout = (LinearLayout) findViewById(com.teltano.loochadroid.R.id.id_looocha_widget_edit_message_controls_bg);
        titleEdit = (EditText) findViewById(com.teltano.loochadroid.R.id.title);
        titleEdit.setOnClickListener(this);
        musicPlayer = (MusicPlayer) findViewById(com.teltano.loochadroid.campuscloud.R.id.music_player);
        musicPlayer.setOnMusicDeleteListener(this);

        // The voice views are wired by hand from this layout so that voiceView can show progress
        // for the pending recording.
        voiceView = new VoicePlayerView(uiHandler);
        voiceView.voiceGroup = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_pair_message_item_voice_group);
        voiceView.tipsView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_pair_message_item_voice_tips);
        voiceView.progressBar = (ProgressBar) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_pair_message_item_voice_seek);
        voiceView.iconView = (ImageView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_pair_message_item_voice_icon);
        voiceView.iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon before anything is recorded does nothing.
                if (pendingVoice != null)
                    playVoice(pendingVoice.localUri, context);
            }
        });

        voiceDeleteButton = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_voice_delete);
        voiceDeleteButton.setOnClickListener(this);

        anonymousCheckBox = (CheckBox) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_anonymous);
    }

    /**
     * The images returned by request 6 cause sendMessage() to run again, this time with resultFilePath
     * set. Request 4 only attaches music and does not send.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop leaves resultFilePath null, so no second pass runs and nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    ArrayList<String> imgResult = data.getStringArrayListExtra("_result_file_list");
                    // Only the first returned path is used, and the list is assumed to be
                    // non-empty.
                    resultFilePath = imgResult.get(0);
                    sendMessage();
                    break;
                case 4:
                    if (data.hasExtra("cacheFileList")) {
                        // Unchecked cast; the extra must hold SyncFileCache items or a later read
                        // will fail.
                        ArrayList<SyncFileCache> syncFiles = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
                        setMusicFiles(syncFiles);
                    }
                    break;
            }
        }
    }

    @Override
    public String sendMessage() {
        String result = null;
        // When checkInput fails it has already shown a toast, and null is returned without
        // touching pendingItems.
        if (checkInput()) {
            // an attached image has to be cropped before the message goes out
            if (resultFilePath == null && thumbnailGrid.getAdapter().getCount() > 0) {
                // The values 3 and 1 are passed on as requestFrom and requestTo to the picker; the
                // crop result returns as request 6.
                cropAttachedImage(3, 1);
            } else {
                // Second pass: the crop result is added only while thumbnails are still attached.
                if (thumbnailGrid.getAdapter().getCount() > 0) {
                    addCroppedImage();
                }
                // Cleared before the send so the next post starts over with a crop.
                resultFilePath = null;
                // The order here sets the order of pendingItems: title, text, image marker, voice,
                // music. The cropped image comes before all of them.
                addTitleContent();
                takeInputText();
                addVoice();
                addMusic();
                // The result is whatever the base send returns; it stays null on the crop pass and
                // on failed validation.
                result = super.sendMessage();
            }
        }
        return result;
    }

    @Override
    protected void fillMessage(SpaceMessage spaceMessage) {
        super.fillMessage(spaceMessage);
        if (spaceMessage != null) {
            // mark where the message comes from
            spaceMessage.setForHomePage(true);
            // "1" when the anonymous box is checked, otherwise "0".
            spaceMessage.setPairMessage(anonymousCheckBox.isChecked() ? "1" : "0");
        }
    }

    /**
     * Appends the trimmed title as a type-12 MContent and empties the field. It returns the
     * trimmed title even when that title is blank and nothing was added.
     */
    protected String addTitleContent() {
        String title = titleEdit.getText().toString().trim();
        if (!StringUtils.isBlank(title)) {
            MContent mContent = new MContent();
            mContent.setMessage(title);
            mContent.setType(String.valueOf(12));
            pendingItems.add(mContent);
            titleEdit.setText("");
        }
        return title;
    }

    @Override
    protected String takeInputText() {
        // Builds "@time(server) " for each mentioned friend and puts those before the typed text.
        // For example, one friend with time "x" and server "9" plus the text "hi" gives "@x(9)
        // hi". atFriendsInfo is left unchanged here.
        String text = contentEdit.getText().toString();
        StringBuilder sBuilder = new StringBuilder();
        if (atFriendsInfo != null && atFriendsInfo.size() > 0) {
            RecordPair r;
            for (int i = 0; i < atFriendsInfo.size(); i++) {
                r = atFriendsInfo.get(i);
                sBuilder = sBuilder.append("@").append(r.time).append('(').append(r.server).append(')').append(" ");
            }
        }
        text = sBuilder.append(text).toString();
        if (!StringUtils.isBlank(text)) {
            pendingItems.add(text);
            contentEdit.setText("");
        }
        return text;
    }

    /**
     * Scans pendingItems for the first SyncFileCache whose file type is "3" and opens the cropper
     * on its local uri with result code 6. Only that first image is cropped. With no such item
     * nothing is launched.
     */
    private void cropAttachedImage(int requestFrom, int requestTo) {
        boolean isImage;
        if (pendingItems == null || pendingItems.size() == 0) {
            return;
        } else {
            for (Object item : pendingItems) {
                if (!(item instanceof SyncFileCache)) continue;
                SyncFile file = ((SyncFileCache) item).syncFile;
                isImage = String.valueOf(3).equals(file.type);
                if (isImage) {
                    PhotoPicker.pickCroppedImage(null, (Activity) getContext(), requestFrom, requestTo, ((SyncFileCache) item).localUri, 6);
                    return;
                }
            }
        }
    }

    /**
     * The index of the image in pendingItems goes into a type-41 MContent that follows it, so the
     * marker can refer back to the image.
     */
    private void addCroppedImage() {
        // Type 3 matches the image type that cropAttachedImage looks for.
        SyncFileCache image = SyncFileCache.fromFile(resultFilePath, -1L, 3);
        pendingItems.add(image);
        // The image was just appended, so this is normally the last index. With two earlier items
        // it is 2, and the marker then carries item "2".
        int index = pendingItems.indexOf(image);

        MContent mContent = new MContent();
        mContent.setType("41");
        mContent.setMessage("" + image.localUri);
        mContent.setItem("" + index);
        pendingItems.add(mContent);
    }

    /**
     * Only the first file is kept. A null or empty list, or a musicPlayer not yet found by
     * initViews, leaves the current music unchanged.
     */
    public void setMusicFiles(ArrayList<SyncFileCache> syncFiles) {
        if (syncFiles != null && syncFiles.size() != 0) {
            if (musicPlayer != null) {
                musicData = syncFiles.get(0);
                musicPlayer.setVisibility(View.VISIBLE);
                musicPlayer.setMusicData(musicData);
            }
        }
    }

    @Override
    public void onMusicDelete() {
        musicData = null;
        musicPlayer.setVisibility(View.GONE);
    }

    @Override
    protected void toggleInputMode() {
        // The mode is toggled even when the views are missing, so textMode can get out of step with
        // what is shown.
        textMode = !textMode;
        // Without these views only the flag flips; the views are left as they are.
        if (pttOrTxtButton == null || textGroup == null || audioButton == null) return;
        if (!textMode) {
            pttOrTxtButton.setImageResource(com.teltano.loochadroid.R.drawable.chat_bottom_ptt);
            textGroup.setVisibility(View.GONE);
            audioButton.setVisibility(View.VISIBLE);
        } else {
            pttOrTxtButton.setImageResource(com.teltano.loochadroid.R.drawable.chat_bottom_txt);
            audioButton.setVisibility(View.GONE);
            textGroup.setVisibility(View.VISIBLE);
            contentEdit.requestFocus();
            // Returning to text mode shows the attachment thumbnails again.
            refreshThumbnails();
        }
    }

    /**
     * Starts playback, then posts progressRunnable, which keeps updating voiceView while playback
     * lasts.
     */
    protected void playVoice(String url, Context context) {
        AudioDownloadPlayer.getInstance().play(url, context);
        if (progressRunnable != null) {
            uiHandler.post(progressRunnable);
        }
    }

    /**
     * Polls the player every 300 ms. State 4 shows downloading and state 2 shows playing, and both
     * post the runnable again. States 1 and 3, or an empty url, reset the view and stop polling.
     * Any other state stops polling and leaves the view as it is.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (!StringUtils.isBlank(AudioDownloadPlayer.getInstance()
                    .getUrl())) {
                int status = AudioDownloadPlayer.getInstance().getState();
                switch (status) {
                    case 1:
                    case 3:
                        voiceView.reset();
                        break;
                    case 4:
                        voiceView.showDownloading();
                        uiHandler.postDelayed(this, 300);
                        break;
                    case 2:
                        voiceView.showPlaying();
                        uiHandler.postDelayed(this, 300);
                        break;
                }
            } else {
                voiceView.reset();
            }
        }
    };

    @Override
    public void onRecordSaved(SyncFileCache syncFileCache, int mVoiceDuration) {
        // A null recording is ignored, so any earlier pendingVoice stays.
        if (syncFileCache != null) {
            pendingVoice = syncFileCache;
            voiceView.voiceGroup.setVisibility(View.VISIBLE);
            // The duration is shown as its plain integer string.
            voiceView.setDuration(String.valueOf(mVoiceDuration));
        }
    }

    private void addVoice() {
        if (pendingVoice != null)
            pendingItems.add(pendingVoice);
    }

    private void addMusic() {
        if (musicData != null) {
            pendingItems.add(musicData);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Deleting the recording only drops the reference and hides the voice group.
        if (com.teltano.loochashareutil.R.id.id_voice_delete == v.getId()) {
            pendingVoice = null;
            voiceView.voiceGroup.setVisibility(View.GONE);
        } else if (com.teltano.loochadroid.R.id.title == v.getId()) {
            // Tapping the title hides relatePersonView.
            relatePersonView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAttachment_item_layout() {
        return com.teltano.loochadroid.R.layout.layout_loocha_editor_topic_message_attachment_item;
    }

    @Override
    protected int getThumbnailsCount() {
        // Caps the thumbnail count for this editor at 4.
        return 4;
    }

    /**
     * The title is checked before the text, so only the first missing field is reported. The text
     * check uses the raw field without any @-mentions.
     */
    private boolean checkInput() {
        boolean result = false;
        if (StringUtils.isBlank(titleEdit.getText().toString())) {
            ToastHelper.showToast(context, context.getString(com.teltano.loochadroid.campuscloud.R.string.give_a_title), Toast.LENGTH_SHORT, 1);
        } else if (StringUtils.isBlank(contentEdit.getText().toString())) {
            ToastHelper.showToast(context, context.getString(com.teltano.loochadroid.campuscloud.R.string.talk_about_favorite), Toast.LENGTH_SHORT, 1);
        } else {
            result = true;
        }
        return result;
    }
}
