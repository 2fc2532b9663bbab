/*
 * Provides a comment composer bar: a text field with a send button, two tabs that open an emoji
 * flipper or a function panel, and panels for attaching photos or a recorded voice clip. User
 * actions are passed to a presenter made by createPresenter. The FileListView methods (setFiles,
 * addFile, hideRefreshing, setRefreshing) update what the bar shows. At most one child of the
 * panel container is visible at a time, and showPanel and resetPanels switch between them through
 * the shared panels list. Text, picked prop goods, photos and voice are cleared together whenever
 * the editor is opened or reset.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.PropsFaceObject;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.ui.controls.sends.MMFlipper;
import com.teltano.loochadroid.ui.dialog.DialogFaceGroupSelection;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.presenter.MessagePresenter;
import com.teltano.presenter.SpaceMessagePresenter;
import com.teltano.mvp.view.FileListView;
import com.teltano.mvp.view.MediaOptionsView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generic over the presenter type so that subclasses can supply their own presenter through
 * createPresenter. The view itself listens for clicks, touches, tab checks, emoji picks and photo
 * deletes, and tells them apart by the source view's id.
 */
public class CommentView<P extends MessagePresenter> extends BaseLayout<P> implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, FileListView,
        DialogFaceGroupSelection.OnFaceSelectedListener, CommentViewPhoto.OnPhotoDeleteListener {
    protected RadioGroup tabGroup;
    protected EditText editText;
    protected TextView sendButton;

    private InputMethodManager inputMethodManager;

    private RelativeLayout bar;
    private RadioButton emotionTab;
    private RadioButton functionTab;

    private FrameLayout panel;
    private MMFlipper emoFlipper;
    private View functionPanel;
    private RelativeLayout photosPanel;
    private RelativeLayout voicePanel;

    /**
     * Holds the four switchable panels. showPanel and resetPanels walk this list so that at most
     * one of them is visible inside the panel container.
     */
    private List<View> panels;

    private FunctionPanelButton voiceButton;
    private FunctionPanelButton photoButton;
    private FunctionPanelButton cameraButton;
    private ImageView addPhotoButton;

    private FunctionPanelButton videoPickButton;
    private FunctionPanelButton videoCaptureButton;
    private FunctionPanelButton musicButton;
    private FunctionPanelButton pttButton;
    private FunctionPanelButton vcardButton;

    public interface CommentSendListener {
        void onSendFinished(boolean hasCountUpdated);
    }

    private CommentSendListener onCommentSendFinishListener;
    private FileListView.SelectionCallback onPanelShowListener;

    /**
     * Goods attached to prop emojis picked since the last reset. They are sent with the text and
     * cleared in hideRefreshing. Because this is a set, picking the same prop twice keeps one
     * entry, going by GoodsItem equality.
     */
    protected Set<GoodsItem> goodsItems = new HashSet<GoodsItem>();
    private CommentViewPhotoHorizontalScrollView photoScrollView;
    private LinearLayout photosContainer;
    private TextView photosHint;

    private ImageView voiceRecordButton;
    private RecorderVoicePlayer voicePlayer;

    private ImageView voiceDeleteButton;

    public CommentView(Context context) {
        super(context);
        init(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    /**
     * Inflates the layout into this view, wires the listeners, builds the panel list and the
     * add-photo tile, then creates the presenter and links it to the voice player's presenter. The
     * presenter must exist before resetAndNotify is called, and the voice player must be found
     * before its presenter is handed over.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_comment_view, this);
        bar = findViewById(R.id.comment_view_bar);
        tabGroup = findViewById(R.id.comment_view_bar_tabs);
        emotionTab = findViewById(R.id.comment_view_tab_emotion);
        functionTab = findViewById(R.id.comment_view_tab_function);
        editText = findViewById(R.id.comment_view_editor_text_field);
        sendButton = findViewById(R.id.comment_view_send);

        emotionTab.setOnCheckedChangeListener(this);
        functionTab.setOnCheckedChangeListener(this);
        editText.setOnTouchListener(editTextTouchListener);
        sendButton.setOnClickListener(this);

        panel = findViewById(R.id.comment_view_panel);
        functionPanel = findViewById(R.id.comment_view_function_panel);
        photosPanel = findViewById(R.id.comment_view_photos_panel);
        voicePanel = findViewById(R.id.comment_view_voice_panel);

        // The emoji flipper is inflated from its stub here, so it exists from the start and can be
        // added to the panels list below. This view receives its selections through
        // onFaceSelected.
        final ViewStub emoFlipperStud = findViewById(R.id.editor_emoflipper_stub);
        emoFlipper = (MMFlipper) emoFlipperStud.inflate();
        emoFlipper.setNeedProps(true);
        emoFlipper.startObserving();
        emoFlipper.ensureBuilt();
        emoFlipper.setEmoSelectedListener(this);

        voiceButton = findViewById(R.id.function_panel_button_voice);
        photoButton = findViewById(R.id.function_panel_button_photo);
        cameraButton = findViewById(R.id.function_panel_button_camera);

        videoPickButton = findViewById(R.id.function_panel_button_video_pick);
        videoCaptureButton = findViewById(R.id.function_panel_button_video_capture);

        musicButton = findViewById(R.id.function_panel_button_music);
        pttButton = findViewById(R.id.function_panel_button_ptt);
        vcardButton = findViewById(R.id.function_panel_button_vcard);

        panels = new ArrayList<View>();
        panels.add(functionPanel);
        panels.add(photosPanel);
        panels.add(voicePanel);
        panels.add(emoFlipper);

        photoButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        videoPickButton.setOnClickListener(this);
        videoCaptureButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        pttButton.setOnClickListener(this);
        vcardButton.setOnClickListener(this);

        // The add-photo tile is built in code; its id sends its clicks to the showImagePicker
        // branch of onClick. setFiles moves it to the end of the photo row.
        addPhotoButton = new ImageView(getContext());
        addPhotoButton.setId(R.id.add_photo);
        addPhotoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        addPhotoButton.setImageResource(R.drawable.ic_comment_view_photo_add_button);
        int a = StringUtils.dipToPixels(getContext(),10);
        addPhotoButton.setPadding(a, a, a, a);
        addPhotoButton.setOnClickListener(this);

        photosHint = findViewById(R.id.comment_view_photos_hint);
        photoScrollView = findViewById(R.id.comment_scroll_view);
        photosContainer = findViewById(R.id.comment_view_photos);
        photosContainer.addView(addPhotoButton);

        voiceRecordButton = findViewById(R.id.btn_voice_record);
        voiceRecordButton.setOnTouchListener(this);
        voicePlayer = findViewById(R.id.audio_player);

        voiceDeleteButton = findViewById(R.id.id_voice_delete);
        voiceDeleteButton.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // createPresenter runs while the constructor runs, so an override in a subclass runs
        // before that subclass's own field initializers and must not rely on them.
        setPresenter(createPresenter());

        getPresenter().setVoicePlayerPresenter(voicePlayer.getPresenter());
        getPresenter().resetAndNotify();
    }

    /**
     * Default presenter. The cast is unchecked, so a subclass with a narrower P must override this
     * to return a matching type.
     */
    protected P createPresenter() {
        return (P) new SpaceMessagePresenter<>();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed are ignored. Buttons that open a panel first clear
        // the tab group, so neither tab stays checked while a function panel is shown.
        int i = v.getId();
        if (i == R.id.function_panel_button_voice) {
            tabGroup.clearCheck();
            showPanel(voicePanel);
        } else if (i == R.id.function_panel_button_photo) {
            tabGroup.clearCheck();
            // With photos already attached, the photo panel is reopened to show them. With none,
            // the presenter's camera handler is called instead of showing an empty panel.
            if (getPresenter().getPhotos().size() > 0) {
                showPanel(photosPanel);
            } else {
                getPresenter().onCameraClicked();
            }
        } else if (i == R.id.function_panel_button_camera) {
            tabGroup.clearCheck();
            getPresenter().onPickImage();
        } else if (i == R.id.add_photo) {
            getPresenter().showImagePicker();
        } else if (i == R.id.id_voice_delete) {
            getPresenter().clearReply();
            resetVoice();
        } else if (i == R.id.comment_view_send) {
            // Sends the raw editor text together with the goods of any prop emojis picked.
            // Clearing them is left to hideRefreshing.
            getPresenter().sendMessage(editText.getText().toString(), goodsItems);
        } else if (i == R.id.id_image_delete) {
            onDelete(0);
        } else if (i == R.id.function_panel_button_video_pick) {
            getPresenter().pickVideoFromGallery();
        } else if (i == R.id.function_panel_button_video_capture) {
            getPresenter().takeVideo();
        } else if (i == R.id.function_panel_button_music) {
            getPresenter().pickFile();
        } else if (i == R.id.function_panel_button_ptt) {
            getPresenter().onPhotoPickerClosed();
        } else if (i == R.id.function_panel_button_vcard) {
            getPresenter().onSendStart();
        }
    }

    /**
     * Opens the editor for a message; a null message does nothing. Otherwise presenter state and
     * every input area are reset before the message, the reply target and the draft comment are
     * handed to the presenter. The view is then brought to the front and the keyboard is forced
     * open on the text field.
     */
    public void showEditor(MessageCacheBean messageCacheBean, CommentCache reply, Comment temp) {
        if (messageCacheBean != null) {
            getPresenter().resetState();
            editText.setText("");
            editText.setHint("");
            tabGroup.clearCheck();
            clearPhotos();
            resetVoice();
            // resetPanels must come after clearPhotos, because clearPhotos goes through setFiles,
            // which shows the function panel. In the other order the panel container would be left
            // open.
            resetPanels();
            getPresenter().onMessageLoaded(messageCacheBean);
            getPresenter().setReplyUser(reply);
            getPresenter().setComment(temp);
            setVisibility(View.VISIBLE);
            bringToFront();
            // When a reply is given, reply.publisher must be non-null.
            if (reply != null) {
                editText.setHint(getContext().getString(R.string.replied, reply.publisher.publisherName));
            }
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyboard
            // does.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void hideRefreshing() {
        editText.setText("");
        goodsItems.clear();
        clearPhotos();
        resetVoice();
        resetPanels();
        hideKeyboard();
        if (hideOnReset()) {
            setVisibility(View.GONE);
        }
    }

    public void setEditText(CharSequence aContent) {
        editText.setText(aContent);
    }

    public String getEditText() {
        // Returns an empty string rather than null when the field has no Editable.
        Editable eb = editText.getText();
        return eb != null ? eb.toString() : "";
    }

    /**
     * Hook for subclasses: returning false keeps the composer visible after hideRefreshing.
     */
    protected boolean hideOnReset() {
        return true;
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * The container goes GONE so it takes no space, while each child is only made INVISIBLE.
     * showPanel later turns the container back to VISIBLE and picks one child.
     */
    public void resetPanels() {
        tabGroup.clearCheck();
        panel.setVisibility(GONE);
        for (View panel : panels) {
            panel.setVisibility(INVISIBLE);
        }
    }

    /**
     * A null argument is ignored. The panel-show listener is told before the children are
     * switched, so it fires even when the same panel is already showing.
     */
    private void showPanel(View panelToShow) {
        if (panelToShow != null) {
            panel.setVisibility(VISIBLE);
            if (onPanelShowListener != null) {
                onPanelShowListener.onPickRequested();
            }
            for (View panel : panels) {
                if (panel == panelToShow) {
                    panelToShow.setVisibility(VISIBLE);
                } else {
                    panel.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Goes through setFiles, so it also rebuilds the photo row, updates the hint and shows the
     * function panel.
     */
    protected void clearPhotos() {
        setFiles(new ArrayList<>());
    }

    /**
     * Hides the voice player and its delete button, brings back the record button, and resets the
     * player's presenter so a new clip can be recorded.
     */
    protected void resetVoice() {
        voicePlayer.setVisibility(GONE);
        voiceDeleteButton.setVisibility(GONE);
        voicePlayer.getPresenter().reset();
        voiceRecordButton.setVisibility(VISIBLE);
    }

    @Override
    public void onDelete(int index) {
        getPresenter().removePhoto(index);
    }

    public void setEmotionEnabled(boolean isEnabled) {
    }

    /**
     * Each of these enable methods only toggles its function-panel buttons between VISIBLE and
     * GONE. Photo covers both the photo and camera buttons, and video covers both pick and
     * capture.
     */
    public void setAudioEnabled(boolean isEnabled) {
        if (isEnabled) {
            voiceButton.setVisibility(VISIBLE);
        } else {
            voiceButton.setVisibility(GONE);
        }
    }

    @Override
    public void setMusicEnabled(boolean isEnabled) {
        if (isEnabled) {
            musicButton.setVisibility(VISIBLE);
        } else {
            musicButton.setVisibility(GONE);
        }
    }

    @Override
    public void setPttEnabled(boolean isEnabled) {
        if (isEnabled) {
            pttButton.setVisibility(VISIBLE);
        } else {
            pttButton.setVisibility(GONE);
        }    }

    @Override
    public void setVcardEnabled(boolean isEnabled) {
        if (isEnabled) {
            vcardButton.setVisibility(VISIBLE);
        } else {
            vcardButton.setVisibility(GONE);
        }    }

    public void setPhotoEnabled(boolean isEnabled) {
        if (isEnabled) {
            photoButton.setVisibility(VISIBLE);
            cameraButton.setVisibility(VISIBLE);
        } else {
            photoButton.setVisibility(GONE);
            cameraButton.setVisibility(GONE);
        }
    }

    @Override
    public void setVideoEnabled(boolean isEnabled) {
        if (isEnabled) {
            videoPickButton.setVisibility(VISIBLE);
            videoCaptureButton.setVisibility(VISIBLE);
        } else {
            videoPickButton.setVisibility(GONE);
            videoCaptureButton.setVisibility(GONE);
        }
    }

    public void setOnEmotionFlipperStateChangedListener(MediaOptionsView.Marker2 listener) {
    }

    /**
     * Toggles the function tab itself, not the buttons inside its panel.
     */
    public void setMultimediaEnabled(boolean isEnabled) {
        if (isEnabled) {
            functionTab.setVisibility(VISIBLE);
        } else {
            functionTab.setVisibility(GONE);
        }
    }

    @Override
    public void setFiles(List<SyncFileCache> files) {
        photosContainer.removeView(addPhotoButton);
        // Listeners are rebuilt from scratch so that removed photos stop receiving the scroll
        // view's touch events.
        photoScrollView.clearListeners();
        photosHint.setText(getResources().getString(R.string.comment_view_photos_hint, String.valueOf(files.size()), String
                .valueOf(getPresenter().getMaxPhotos() - files.size())));
        for (int i = 0; i < files.size(); i++) {
            SyncFileCache file = files.get(i);
            if (i < photosContainer.getChildCount()) {
                View current = photosContainer.getChildAt(i);
                // The comparison is by identity, not equals, so a new SyncFileCache for the same
                // file is reloaded.
                if (current.getTag(R.id.photo) == file) {
                    photoScrollView.addListener((CommentViewPhotoHorizontalScrollView.OnInterceptTouchListener) current);
                } else {
                    ((CommentViewPhoto)current).loadImage(file.localUri);
                    current.setTag(R.id.photo, file);
                    // This id is the position reported back to onDelete when this photo is
                    // deleted.
                    current.setId(i);
                    ((CommentViewPhoto) current).reset();
                    ((CommentViewPhoto) current).setOnPhotoDeleteCallBacks(this);
                    photoScrollView.addListener((CommentViewPhotoHorizontalScrollView.OnInterceptTouchListener) current);
                }
            } else {
                CommentViewPhoto image = new CommentViewPhoto(getContext());
                image.loadImage(file.localUri);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setTag(R.id.photo, file);
                photosContainer.addView(image, getPhotoParams());
                image.setId(i);
                image.setOnPhotoDeleteCallBacks(this);
                photoScrollView.addListener(image);
            }
        }
        // remove from the end so that every surplus child goes
        for (int i = photosContainer.getChildCount() - 1; i >= files.size(); i--) {
            photosContainer.removeViewAt(i);
        }
        // The add tile is put back only while more photos may be added. At the maximum, the row
        // ends with the last photo.
        if (getPresenter().getMaxPhotos() > files.size()) {
            photosContainer.addView(addPhotoButton, getPhotoParams());
        }
        // Any photo shows the photo panel; an empty list falls back to the function panel.
        if (files != null && files.size() > 0) {
            showPanel(photosPanel);
        } else {
            showPanel(functionPanel);
        }
    }

    private LinearLayout.LayoutParams getPhotoParams() {
        // Tiles are asked for at 108 by 140 dp, but CommentViewPhoto.onMeasure replaces the width
        // with 0.7 of the measured height.
        int w = StringUtils.dipToPixels(getContext(), 108);
        int h = StringUtils.dipToPixels(getContext(), 140);
        return new LinearLayout.LayoutParams(w, h);
    }

    @Override
    public void onFaceSelected(FaceObject aFaceObj) {
        SpannableStringBuilder sb = new SpannableStringBuilder(aFaceObj.getText());
        // newDrawable gives each span its own Drawable built from the shared constant state, so
        // bounds set for one span do not change the face's drawable or other spans.
        Drawable gifDrawable = aFaceObj.getDrawable().getConstantState().newDrawable();
        ImageSpan imageSpan = EmojiSpanParser.createDrawableSpan(getContext(), gifDrawable, false);
        sb.setSpan(imageSpan, 0, aFaceObj.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.getText().replace(Math.min(start, end), Math.max(start, end), sb, 0, sb.length());
        // Prop faces carry goods that travel with the message; they are collected here for
        // sendMessage.
        if (aFaceObj instanceof PropsFaceObject) {
            goodsItems.add(((PropsFaceObject) aFaceObj).getGoodsItem());
        }
    }

    @Override
    public void addFile(SyncFileCache file) {
        voicePlayer.getPresenter().setAudioFile(file.syncFile);
        voicePlayer.setVisibility(VISIBLE);
        voiceDeleteButton.setVisibility(VISIBLE);
        voiceRecordButton.setVisibility(GONE);
    }

    @Override
    public void setRefreshing(final boolean hasCountUpdated) {
        Handler handler;
        if ((handler = getHandler()) != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCommentSendFinishListener != null) {
                        onCommentSendFinishListener.onSendFinished(hasCountUpdated);
                    }
                }
            });
        }
    }

    public void releaseEmotionFlipper() {
        emoFlipper.release();
    }

    private View.OnTouchListener editTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tabGroup.clearCheck();
                panel.setVisibility(View.GONE);
            }
            if (onEditTextTouchListener != null) {
                onEditTextTouchListener.onTouch(v, event);
            }
            return false;
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.btn_voice_record) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press-and-hold recording: down starts it, up or cancel stops it, and the
                    // background shows the pressed state in between.
                    getPresenter().startAudioRecord();
                    view.setBackgroundResource(R.drawable.bg_comment_view_voice_record_click);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getPresenter().stopAudioRecord();
                    view.setBackgroundResource(R.drawable.bg_comment_view_voice_record_normal);
                default:
                    break;
            }
            // Consuming every event keeps the gesture on this button, so the up or cancel that
            // stops recording is delivered here.
            return true;
        } else {
            // A touch on the dismiss view resets the presenter, and returning false lets the touch
            // go on to that view.
            getPresenter().resetAndNotify();
            return false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.comment_view_tab_emotion) {
                hideKeyboard();
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPanel(emoFlipper);
                    }
                }, 50);
            } else if (buttonView.getId() == R.id.comment_view_tab_function) {
                hideKeyboard();
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPanel(functionPanel);
                    }
                }, 50);
            }
        }
    }

    /**
     * Optional extra listener called from the text field's touch handler.
     */
    private View.OnTouchListener onEditTextTouchListener;

    public CommentSendListener getOnCommentSendFinishListener() {
        return onCommentSendFinishListener;
    }

    public void setOnCommentSendFinishListener(CommentSendListener listener) {
        onCommentSendFinishListener = listener;
    }

    /**
     * Null is ignored. The given view's touches go to onTouch, which resets the presenter.
     */
    public void setTouchDismissView(View v) {
        if (v != null) {
            v.setOnTouchListener(this);
        }
    }

    public void setOnEditTextTouchListener(View.OnTouchListener listener) {
        onEditTextTouchListener = listener;
    }

    /**
     * Notified by showPanel each time a panel is shown.
     */
    public void setOnPanelShowListener(FileListView.SelectionCallback listener) {
        onPanelShowListener = listener;
    }
}
