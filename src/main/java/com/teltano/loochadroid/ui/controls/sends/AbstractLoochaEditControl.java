/*
 * Implements a chat-style input bar that gathers outgoing items into the shared pendingItems list
 * and then hands off through sendMessage and the MessageSendListener. Items can be trimmed text,
 * recorded audio, camera or gallery photos and videos, and goods items from props faces. initViews
 * inflates the layout chosen by getLayout, registers this view as listener on each optional
 * button, and forces both the attachment panel and the face panel into their hidden state. The
 * flags attachOpened and expanded track which panel is showing, and textMode tracks whether the
 * text field or the hold-to-talk button is visible. The show and hide methods act only when the
 * flag differs, so repeated calls do nothing. Subclasses customise it through getLayout,
 * getMultiAttacheMentActivity, onCameraPhotoSent and onCameraVideoSent, and AttachmentAdapter
 * draws pendingItems in the thumbnail grid.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.StringListCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.PropsFaceObject;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.dialog.DialogFaceGroupSelection;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PhotoPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click, touch, grid item, audio record and face selection listener, so those
 * callbacks arrive at the methods below and are routed by view id.
 */
public class AbstractLoochaEditControl extends LinearLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, DialogAudioRecord.RecordListener,
        DialogFaceGroupSelection.OnFaceSelectedListener {
	private ExpandListener expandListener;

	/**
	 * Notified through notifyExpandListener when the attachment panel or the face panel switches
	 * from hidden to shown.
	 */
	public interface ExpandListener {
		void onExpand();
	}

    /**
     * Called at the end of sendMessage, after the typed text and props goods items have been moved
     * into pendingItems.
     */
    public interface MessageSendListener {
        void onMessageSend();
    }

    protected Context context;
    protected ViewGroup topGroup;
    protected View photoButton;
    protected View audioButton;
    protected View videoButton;
    protected View vcardButton;
    protected View attachButton;
    protected View faceButton;
    protected ViewGroup textGroup;
    public EditText contentEdit;
    protected View sendButton;
    protected ImageView pttOrTxtButton;
    /**
     * Queue of outgoing items of mixed type: String text, SyncFileCache media, GoodsItem from
     * props faces, and anything passed to addAttachments; AttachmentAdapter shows its entries in
     * list order.
     */
    protected List<Object> pendingItems;
    protected ImageView expandOrCloseButton;
    protected View thumbnailGroup;
    protected GridView thumbnailGrid;
    protected AttachmentAdapter thumbnailAdapter;
    /**
     * Goods items of props faces inserted since the last send or flush; being a set, inserting an
     * equal item twice keeps one copy. sendMessage and flushPendingItems empty it into
     * pendingItems.
     */
    private Set<GoodsItem> propsGoodsItems;
    protected String repCommentId;
    protected MediaScannerConnection mediaScanner;
    protected String activityId;

    protected MMFlipper emoFlipper = null;

    protected DialogAudioRecord audioRecordDialog = null;

    protected InputMethodManager inputMethodManager = null;
    /**
     * True while topGroup, the attachment panel, is showing.
     */
    protected boolean attachOpened = false;
    /**
     * True when the text group is visible, false when the audio button replaces it.
     */
    protected boolean textMode = true;
    /**
     * True while the emoticon flipper (face panel) is showing; isExpanded reports this flag, not
     * attachOpened.
     */
    private boolean expanded;
    protected boolean hintSet = false;

    protected MediaResource chatFriend;
    protected String spaceOwnerId;
    protected String spaceMessageId;
    protected String enterpriseId;
    protected String spaceType;
    protected String messageType;
    protected MessageSendListener sendListener;
    protected ArrayList<MediaResource> chatFriendList;
    protected ImageView emotionButton;
    /**
     * Display width in pixels, read once in initViews; setThumbnailColumns sizes the grid from it.
     */
    private int screenWidth;
    public AbstractLoochaEditControl(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AbstractLoochaEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Subclasses override to inflate another layout; lookups below tolerate a missing id, except
     * that the layout must contain contentEdit and the emoticon flipper, which are used without
     * null checks.
     */
    protected int getLayout(){
        return R.layout.layout_loocha_message_edit_controls;
    }
    /**
     * Runs from both constructors; an override must call super first, because every field used
     * later is assigned here.
     */
    public void initViews() {
        setFocusable(false);
        LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        pendingItems = new ArrayList<Object>();
        propsGoodsItems = new HashSet<GoodsItem>();
        topGroup = (ViewGroup)findViewById(R.id.id_loocha_widget_message_edit_controls_top_group);
        if (topGroup != null) topGroup.setVisibility(GONE);
        photoButton = findViewById(R.id.id_loocha_widget_message_edit_controls_photo);
        if (photoButton != null) photoButton.setOnClickListener(this);
        audioButton = findViewById(R.id.id_loocha_widget_message_edit_controls_audio);
        if (audioButton != null) audioButton.setOnTouchListener(this);
        videoButton = findViewById(R.id.id_loocha_widget_message_edit_controls_video);
        if (videoButton != null) videoButton.setOnClickListener(this);
        vcardButton = findViewById(R.id.id_loocha_widget_message_edit_controls_vcard);
        if (vcardButton != null) vcardButton.setOnClickListener(this);
        attachButton = findViewById(R.id.id_loocha_widget_message_edit_controls_attach);
        if (attachButton != null) attachButton.setOnClickListener(this);
        faceButton = findViewById(R.id.id_loocha_widget_message_edit_controls_face);
        if (faceButton != null) faceButton.setOnClickListener(this);
        textGroup = (ViewGroup) findViewById(R.id.id_loocha_widget_message_edit_controls_txt);
        contentEdit = (EditText)findViewById(R.id.id_loocha_widget_message_edit_controls_content);
        // Software layer rendering, applied only on API levels 14 through 18.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH&&Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            contentEdit.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        // Tapping the field closes the attachment and face panels through onInputClicked.
        contentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClicked();
            }
        });
        sendButton = findViewById(R.id.id_loocha_widget_message_edit_controls_send);
        if (sendButton != null) sendButton.setOnClickListener(this);
        thumbnailGroup = findViewById(R.id.id_loocha_dialog_message_edit_control_thumbnail_group);
        if (thumbnailGroup != null) {
            thumbnailGroup.setVisibility(View.GONE);
            thumbnailGrid = (GridView)findViewById(R.id.id_loocha_dialog_message_edit_control_thumbnail_grid);
            if (thumbnailGrid != null) {
                thumbnailAdapter = new AttachmentAdapter();
                thumbnailGrid.setAdapter(thumbnailAdapter);
                thumbnailGrid.setOnItemClickListener(this);
            }
        }
        pttOrTxtButton = (ImageView) findViewById(R.id.id_loocha_widget_message_edit_controls_ptt_or_txt);
        if (pttOrTxtButton != null) pttOrTxtButton.setOnClickListener(this);
        expandOrCloseButton = (ImageView)findViewById(R.id.id_loocha_widget_message_edit_controls_expand_or_close);
        if (expandOrCloseButton != null) expandOrCloseButton.setOnClickListener(this);
        // Setting the flag true first lets hideAttachPanel pass its guard, so the panel is really
        // hidden and the expand icon is set at start.
        attachOpened = true;
        hideAttachPanel();
        initEmoFlipper();
        // Same step for the face panel: expanded is forced true so hideFacePanel runs, hiding the
        // flipper and calling stopObserving right after initEmoFlipper started observing.
        expanded = true;

        hideFacePanel();
        emotionButton = (ImageView) findViewById(R.id.id_loocha_widget_message_edit_emotion);
        if (emotionButton != null) emotionButton.setOnClickListener(this);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager localWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        screenWidth = localDisplayMetrics.widthPixels;
    }

    /**
     * Registers this view with the flipper so picked faces arrive at onFaceSelected.
     */
    protected void initEmoFlipper(){
        emoFlipper = (MMFlipper) findViewById(R.id.id_loocha_widget_message_edit_controls_emoflipper);
        emoFlipper.startObserving();
        emoFlipper.setEmoSelectedListener(this);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_loocha_widget_message_edit_controls_photo) { // 发送图片
            showPhotoChoice();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_audio) { // 发送语音
            showAudioRecord();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_video) { // 发送视频
            showChoiceDialog(getStringRes(R.string.dialog_video), new String[]{getStringRes(R.string.take_video), getStringRes(R.string.video_gallery)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            // Index follows the label order: 0 records with the camera, 1 picks
                            // from the gallery; the numbers passed are the request codes for the
                            // launched activity.
                            PhotoPicker.startCamera((Activity) getContext(), 3);
                            break;
                        case 1:
                            PhotoPicker.pickFromGallery((Activity) getContext(), 33);
                            break;
                        default:
                            break;
                    }
                    hideAttachPanel();
                }
            }).show();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_vcard) { // 发送通讯录
            showNotSupportedToast();
            hideAttachPanel();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_face) {
            hideAttachPanel();
            showFacePanel();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_send) { // 发送消息
            sendMessage();
            hideFacePanel();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_attach) { // 增加附件
            openMultiAttachment();
            toggleAttachPanel();
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_expand_or_close) {
            if(isExpanded()){
                hideFacePanel();
            }else{
                toggleAttachPanel();
            }
        } else if (view.getId() == R.id.id_loocha_widget_message_edit_controls_ptt_or_txt) {
            toggleInputMode();
        } else  if (view.getId() == R.id.id_loocha_widget_message_edit_emotion) {
            toggleEmotion();
        }
    }
    /**
     * Creates the record dialog once and reuses it; this view receives its onRecordSaved and
     * onRecordAborted calls.
     */
    private void showAudioRecord() {
        if (null == audioRecordDialog) {
            audioRecordDialog = new DialogAudioRecord(this.getContext());
            audioRecordDialog.setRecordListener(this);
        }
        audioRecordDialog.show();
    }
    private void hideAudioRecord() {
        // Does nothing when the dialog was never created.
        if (null != audioRecordDialog) {
            audioRecordDialog.finishRecording();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued refreshRunnable so sendMessage does not run after the view leaves its
        // window.
        removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }
    @Override
    public void onRecordSaved(SyncFileCache cache, final int length) {
        if (null != cache) {
            pendingItems.add(cache);
        }
        removeCallbacks(refreshRunnable);
        post(refreshRunnable);
    }

    @Override
    public void onRecordAborted(int dialogDelayTime) {
        if (null != audioRecordDialog) {
            audioRecordDialog.dismiss();
        }
    }

    private void showNotSupportedToast() {
        AppHelper.showToastWithType(getContext().getString(R.string.not_support), Toast.LENGTH_SHORT, 1);
    }

    /**
     * Opens the flipper, then sets textMode false so toggleInputMode flips it back to true: the
     * text group becomes visible and, since expanded is now true, the keyboard is not forced open.
     */
    protected void showFacePanel() {
        showFacePanelInternal();
        textMode = false;
        toggleInputMode();
    }
    /**
     * Chooses open or close from expanded alone, not from attachOpened.
     */
    protected void toggleEmotion(){
        if(expanded){
            hideFacePanel();
        }else{
            showFacePanel();
        }
    }
    protected void onPrepareHook() {}

    @Override
    public void onFaceSelected(FaceObject face) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(face.getText());
        ssb.setSpan(EmojiSpanParser.createDrawableSpan(getContext(), face.getDrawable().getConstantState().newDrawable(), false), 0,
                face.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        Editable editable = contentEdit.getText();
        editable.replace(Math.min(start, end), Math.max(start, end), ssb, 0, ssb.length());

        // Props faces also queue their goods item for the next send.
        if (face instanceof PropsFaceObject) {
            propsGoodsItems.add(((PropsFaceObject) face).getGoodsItem());
        }
    }
    /**
     * Does nothing unless a subclass returns an activity class; the trimmed text and conversation
     * fields go as extras, and the context must be an Activity because the result is requested
     * with code 4.
     */
    protected void openMultiAttachment() {
        Class<? extends Activity> attacheMentActivity = getMultiAttacheMentActivity();
        String text = contentEdit.getText().toString().trim();
        if (null != attacheMentActivity) {
            Intent intent = new Intent(getContext(), attacheMentActivity);
            intent.putExtra("input_text", text);
            intent.putExtra("chat_friend", chatFriend);
            intent.putExtra("space_id", spaceMessageId);
            intent.putExtra("space_owner_id", spaceOwnerId);
            intent.putExtra("space_type", spaceType);
            intent.putExtra("message_type", messageType);
            intent.putExtra("enterprise_id", enterpriseId);
            ((Activity) getContext()).startActivityForResult(intent, 4);
        }
    }
    protected void toggleAttachPanel(){
        if(attachOpened){
            hideAttachPanel();
        }else{
            showAttachPanel();
        }
    }
    /**
     * Opening closes the face panel and notifies the expand listener; the views change only when
     * both topGroup and the expand button exist.
     */
    private void showAttachPanel(){
        if(!attachOpened){
            attachOpened = true;
            if (topGroup != null && expandOrCloseButton!=null) {
                topGroup.setVisibility(VISIBLE);
                expandOrCloseButton.setImageResource(R.drawable.ic_message_opt_attach_close);
                hideFacePanel();
                notifyExpandListener();
            }
        }
    }
    public boolean isExpanded(){
        return expanded;
    }
    /**
     * Guarded by attachOpened, so repeated calls do nothing.
     */
    protected void hideAttachPanel(){
        if(attachOpened) {
            attachOpened = false;
            if (topGroup != null && expandOrCloseButton!=null) {
                topGroup.setVisibility(GONE);
                expandOrCloseButton.setImageResource(R.drawable.ic_message_opt_attach_expand);
            }
        }
    }
    /**
     * The flipper is built on demand before it becomes visible, and the keyboard is hidden.
     */
    private void showFacePanelInternal(){
        if(!expanded){
            expanded = true;
            if(null!=emoFlipper){
                emoFlipper.ensureBuilt();
                emoFlipper.setVisibility(VISIBLE);
                if(expandOrCloseButton!=null)expandOrCloseButton.setImageResource(R.drawable.ic_message_opt_attach_close);
                notifyExpandListener();
                hideKeyboard();
            }
        }
    }
    /**
     * Closing also stops the flipper's observing and restores the expand icon.
     */
    protected void hideFacePanel() {
        if(expanded) {
            expanded = false;
            if(null!=emoFlipper){
                emoFlipper.stopObserving();
                emoFlipper.setVisibility(GONE);
                if (expandOrCloseButton != null)
                    expandOrCloseButton.setImageResource(R.drawable.ic_message_opt_attach_expand);
            }
        }
    }
    /**
     * Flips textMode first, then updates views only if the switch button, audio button and text
     * group all exist. Entering text mode focuses the field and forces the keyboard only while the
     * face panel is closed; entering audio mode hides the face panel and the keyboard.
     */
    protected void toggleInputMode() {
        textMode = !textMode;

        if (null != pttOrTxtButton && null != audioButton && null != textGroup) {
            if (textMode) {
                pttOrTxtButton.setImageResource(R.drawable.chat_group_bottom_ptt);
                audioButton.setVisibility(View.GONE);
                textGroup.setVisibility(View.VISIBLE);
                if (!expanded) {
                    contentEdit.requestFocus();
                    showKeyboard();
                }
            } else {
                pttOrTxtButton.setImageResource(R.drawable.chat_group_bottom_txt);
                textGroup.setVisibility(View.GONE);
                audioButton.setVisibility(View.VISIBLE);
                hideFacePanel();
                hideKeyboard();
            }
        }
    }
    protected Class<? extends Activity> getMultiAttacheMentActivity() {
        return null;
    }
    /**
     * Order matters: typed text is queued first, then props goods items, then the listener is
     * told. The returned string is the trimmed text, empty when only attachments were queued;
     * pendingItems is not cleared here.
     */
    protected String sendMessage() {
        AppLogger.debug("EditMessageControl", "Send Message...");
        String text = takeInputText();
        if (propsGoodsItems != null) {
            pendingItems.addAll(propsGoodsItems);
            propsGoodsItems.clear();
        }
        if (null != sendListener) {
            sendListener.onMessageSend();
        }

        return text;
    }
    /**
     * Moves props goods items into pendingItems without taking the text or notifying the listener.
     */
    public void flushPendingItems() {
        if (propsGoodsItems != null) {
            pendingItems.addAll(propsGoodsItems);
            propsGoodsItems.clear();
        }
    }
    /**
     * Blank text after trimming is neither queued nor cleared from the field: typing two spaces
     * leaves them in the box and returns an empty string.
     */
    protected String takeInputText() {
        String text = contentEdit.getText().toString().trim();
        if (!StringUtils.isBlank(text)) {
            pendingItems.add(text);
            contentEdit.setText("");
        }
        return text;
    }
    public void setChatFriend(MediaResource chatFriend) {
        this.chatFriend = chatFriend;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    public void setSpaceMessageId(String spaceMessageId) {
        this.spaceMessageId = spaceMessageId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Hides the strip when the queue is empty; otherwise shows it and notifies the adapter, which
     * also resizes the grid and scrolls to the last item.
     */
    protected void refreshThumbnails() {
        if (pendingItems.size() == 0) {
            if (thumbnailGroup != null)thumbnailGroup.setVisibility(View.GONE);
        } else {
            if (thumbnailGroup != null)thumbnailGroup.setVisibility(View.VISIBLE);
            if (thumbnailAdapter != null)thumbnailAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Expects non-null data whose file list has at least one entry; only the first path is used.
     */
    public void onCameraPhotoResult(int requestCode, Intent data){
        setCameraPhoto(data.getStringArrayListExtra("_result_file_list").get(0));
    }
    /**
     * Null data and a blank first path are ignored here, but the list must still hold at least one
     * entry.
     */
    public void onGalleryPhotoResult(int requestCode,Intent data) {
        if (null != data) {
            String path = data.getStringArrayListExtra("_result_file_list").get(0);
            if (!StringUtils.isBlank(path)) {
                setCameraPhoto(path);
            }
        }
    }
    /**
     * Queues the path as type 3, the type bindAttachment draws from the local file, and sends at
     * once through onCameraPhotoSent.
     */
    private void setCameraPhoto(String path) {
        SyncFileCache cache = SyncFileCache.fromFile(path, -1, 3);
        pendingItems.add(cache);
        AppLogger.info("EditMessageControl", "camera photo:", cache.localUri);
        onCameraPhotoSent();
    }
    protected void onCameraPhotoSent() {
        sendMessage();
    }
    public void onCameraVideoResult(int requestCode, Intent data) {
        handleCameraVideo(requestCode, data);
    }
    /**
     * Takes the first video path and first thumbnail path when present. With no thumbnail, one is
     * derived from the video file; any exception there is swallowed and the thumbnail stays null.
     * The video is queued as type 5 with the thumbnail in sub_uri, which bindAttachment reads, and
     * sending is posted to the view's queue instead of run inline.
     */
    public void handleCameraVideo(int requestCode, Intent data) {
        ArrayList<String> fileList = data.getStringArrayListExtra("_result_file_list");
        ArrayList<String> thumbList = data.getStringArrayListExtra("_result_thumb_list");
        String videoFile = fileList.size() > 0 ? fileList.get(0) : null;
        String videoThumbnail = thumbList.size() > 0 ? thumbList.get(0) : null;

        if (null == videoThumbnail) {
            try {
                videoThumbnail = BitmapUtils.getVideoThumbnailPath(getContext(), videoFile);
            } catch (Exception e) {
            }
        }

        SyncFileCache videoCache = SyncFileCache.fromFile(videoFile, -1, 5);
        videoCache.syncFile.sub_uri = videoThumbnail; // thumbnail set at sub_uri
        pendingItems.add(videoCache);

        AppLogger.info("EditMessageControl", "camera video:", videoCache.localUri);
        post(new Runnable() {
            @Override
            public void run() {
                onCameraVideoSent();
            }
        });
    }
    protected void onCameraVideoSent() {
        sendMessage();
    }
	/**
	 * Layout for each thumbnail cell; it must contain the thumbnail and video icon ids looked up
	 * in getView.
	 */
	public int getAttachment_item_layout(){
        return R.layout.layout_loocha_message_attachment_item;
    }

    /**
     * Reads pendingItems directly, so item ids are list positions and shift after a removal.
     */
    class AttachmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pendingItems.size();
        }
        @Override
        public Object getItem(int index) {
            return pendingItems.get(index);
        }
        @Override
        public long getItemId(int index) {
            return index;
        }
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // View holder recycling: a cell is inflated and tagged only when no convertView is
            // given.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(getAttachment_item_layout(), null);

                holder = new ViewHolder();
                holder.thumbnail = (LoadableImageView)convertView.findViewById(R.id.id_loocha_message_attachment_thumbnail);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.id_loocha_message_icon_video);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            Object obj = getItem(index);
            // Only SyncFileCache and StringListCache entries are bound; String text and GoodsItem
            // entries are not.
            if(obj instanceof SyncFileCache){
                bindAttachment(((SyncFileCache)obj),holder);
            }else if(obj instanceof StringListCache){
                bindCacheItem((StringListCache) obj, holder.thumbnail);
            }
            return convertView;
        }

        /**
         * Picks an image URI or a fallback drawable by type: 6, 2 and 4 get fixed icons; 5 shows
         * the video overlay and uses sub_uri, or a thumbnail made from the local file when sub_uri
         * is blank and that file exists; 3 uses the local file when present, else sub_uri. A
         * non-blank URI wins over the drawable, and -1 means no drawable.
         */
        private void bindAttachment(final SyncFileCache syncFileCache, final ViewHolder holder) {
            if (null != syncFileCache && null != syncFileCache.syncFile) {
                String thumbUri = "";
                int defaultImageResId = -1;

                // Reset first because cells are recycled and only type 5 turns the overlay back
                // on.
                holder.videoIcon.setVisibility(View.GONE);
                int msgType = syncFileCache.getType();
                SyncFile syncFile = syncFileCache.syncFile;

                switch (msgType) {
                    case 6:
                        defaultImageResId = R.drawable.ic_message_item_voice_play_n;
                        break;
                    case 2:
                        defaultImageResId = R.drawable.ic_pmessage_conversation_item_file;
                        break;
                    case 5:
                        if (StringUtils.isBlank(syncFile.sub_uri) && syncFile.existInLocal()) {
                            thumbUri = BitmapUtils.getVideoThumbnailPath(getContext(), syncFile.local_uri);
                        } else {
                            thumbUri = syncFile.sub_uri;
                        }
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        if (syncFile.existInLocal())
                            thumbUri = syncFile.local_uri;
                        else
                            thumbUri = syncFile.sub_uri;
                        break;
                    case 4:
                        defaultImageResId = R.drawable.ic_pmessage_conversation_item_music;
                        break;
                    default:
                        break;
                }

                if (!StringUtils.isBlank(thumbUri)) {
                    holder.thumbnail.loadImage(thumbUri);
                } else if (defaultImageResId != -1) {
                    holder.thumbnail.setImageResource(defaultImageResId);
                }

            }
        }

        private void bindCacheItem(StringListCache listCache, final LoadableImageView thumb) {

        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            setThumbnailColumns(getCount());
            thumbnailGrid.setSelection(getCount() - 1);
        }
        protected class ViewHolder {
            LoadableImageView thumbnail;
            ImageView videoIcon;
        }
    }
    /**
     * All items sit in one row of width numcol × screenWidth / getThumbnailsCount(). Example: a
     * 1080 px screen, 6 per screen and 3 items give 3 × 180 = 540 px.
     */
    public void setThumbnailColumns(int numcol){
        thumbnailGrid.setNumColumns(numcol);
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) thumbnailGrid.getLayoutParams();
        localLayoutParams.width = (int) (numcol * ((double) screenWidth / getThumbnailsCount()));
        thumbnailGrid.setLayoutParams(localLayoutParams);
    }

    /**
     * 输入栏展开时同屏显示的缩略图数量
     */
    protected int getThumbnailsCount() {
        return 6;
    }

    /**
     * Tapping a thumbnail removes that item from the queue; positions past the end are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> AdapterView, View view, int index, long id) {
        if (index < pendingItems.size()) {
            pendingItems.remove(index);
            refreshThumbnails();
        }
    }
    /**
     * Both setText overloads move the cursor to the end of the new text.
     */
    public void setText(SpannableString val) {
        contentEdit.setText(val);
        contentEdit.setSelection(contentEdit.getText().length());
    }
	public void setText(CharSequence text){
		contentEdit.setText(text);
		contentEdit.setSelection(contentEdit.getText().length());
	}
    public void setHintText(String text) {
        // Records that a caller has supplied a hint.
        hintSet = true;
        contentEdit.setHint(text);
    }
    /**
     * Appends without type checks; in the grid, only SyncFileCache and StringListCache entries get
     * bound.
     */
    public void addAttachments(Collection<? extends Object> list) {
        pendingItems.addAll(list);
        refreshThumbnails();
    }
    public void setArrayChatFriend(ArrayList<MediaResource> chatFriend) {
        chatFriendList = chatFriend;
    }
    public void setVcardViewVisibility(int visibility){
        if (vcardButton != null) {
            vcardButton.setVisibility(visibility);
        }
    }
    /**
     * Disconnects the media scanner only while connected, drops the reference, and releases the
     * flipper.
     */
    public void releaseResources() {
        if(null != mediaScanner) {
            if (mediaScanner.isConnected()) {
                mediaScanner.disconnect();
            }
            mediaScanner = null;
        }
        if(null != emoFlipper){
            emoFlipper.release();
        }
    }
    public InputMethodManager getInputMethodManager(){
        return inputMethodManager;
    }
    /**
     * Posted from onRecordSaved; runs sendMessage so the saved recording and any typed text go out
     * together.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessage();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (v.getId() == R.id.id_loocha_widget_message_edit_controls_audio){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    showAudioRecord();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    hideAudioRecord();
                    break;
            }
        }
        return result;
    }
    protected String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Builds the dialog without showing it; callers call show().
     */
    protected CustomDialog showChoiceDialog(String title, String[] labels, DialogInterface.OnClickListener listener) {
        return new CustomDialog.Builder(getContext()).setTitle4(title).setListItems(labels, listener).create();
    }

    /**
     * Same pattern as the video chooser: 0 takes a photo, 1 picks from the gallery, and the
     * attachment panel closes after either choice.
     */
    protected void showPhotoChoice() {
        showChoiceDialog(getStringRes(R.string.dialog_image), new String[]{getStringRes(R.string.take_photo), getStringRes(R.string.photo_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        PhotoPicker.takePhoto((Activity) getContext(), 1);
                        break;
                    case 1:
                        PhotoPicker.pickImage((Activity) getContext(), 32);
                        break;
                    default:
                        break;
                }

                hideAttachPanel();
            }
        }).show();
    }


    /**
     * Closes both panels but leaves the keyboard as it is; onOutsideClick also hides the keyboard.
     */
    public void onInputClicked() {
        AppLogger.debug("EditMessageControl", "onClickInput");
        hideAttachPanel();
        hideFacePanel();
    }

    public void onOutsideClick() {
        AppLogger.debug("EditMessageControl", "OnClickOutSide");
        hideAttachPanel();
        hideFacePanel();
        hideKeyboard();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void showKeyboard() {
        // Toggles the soft keyboard with SHOW_FORCED instead of asking for it on contentEdit.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void setExpandListener(ExpandListener listener){
        expandListener = listener;
    }

    private void notifyExpandListener(){
        if(null != expandListener){
            expandListener.onExpand();
        }
    }

    public String getRepCommentId() {
        return repCommentId;
    }

    public void setRepCommentId(String repCommentId) {
        this.repCommentId = repCommentId;
    }
    public String getText() {
        return contentEdit.getText().toString();
    }
    public EditText getmEditContent(){
        return contentEdit;
    }
    public void setOnMessageSendListener(MessageSendListener listener) {
        sendListener = listener;
    }
    public String getActivityId() {
        return activityId;
    }
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
