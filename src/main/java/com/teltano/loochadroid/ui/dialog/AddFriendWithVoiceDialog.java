/*
 * Extends the friend request dialog with one recorded voice clip. Pressing the add-voice view
 * opens a DialogAudioRecordMoveUp recorder, and releasing or cancelling the touch finishes it. The
 * recorder reports back through onRecordSaved or onRecordAborted. A saved clip replaces the list's
 * entry, and a posted runnable shows the voice row and takes the clip's local path. Tapping the
 * voice icon plays that path through the shared AudioDownloadPlayer. progressPoller re-posts
 * itself every 300 ms to drive the icon and progress bar. onStop hides the row and removes every
 * posted runnable.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;

public class AddFriendWithVoiceDialog extends AddFriendDialog implements DialogAudioRecord.RecordListener {
    protected ImageView voiceIcon;
    protected ProgressBar voiceProgress;
    protected View addVoiceButton;
    protected TextView statusText;
    protected View deleteVoiceButton;
    protected View voiceGroup;
    protected View closeButton;
    protected String voicePath;
    protected DialogAudioRecord audioRecorder = null;
    /**
     * Handed out by getVoiceItems; onRecordSaved keeps it to the latest clip, and onStart swaps in
     * a new list rather than clearing this one.
     */
    protected ArrayList<Object> voiceItems = new ArrayList<Object>();
    /**
     * Set on the first touch and never cleared, so the prompt is forced only once per dialog
     * instance.
     */
    protected boolean hintShown = false;
    /**
     * Created on the thread that builds the dialog, so every runnable below runs on that thread's
     * looper.
     */
    protected Handler handler = new Handler();

    public AddFriendWithVoiceDialog(Context context) {
        super(context, com.teltano.loochashareutil.R.style.CustomDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_campus_friends_add_with_voice_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate binds the shared views from the voice layout returned by getLayoutId;
        // initViews then binds the voice-only views.
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Send, cancel and the message field go to the base handler; close dismisses without
        // touching result, so it stays as showWithFriend or reset left it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    protected void initViews() {
        closeButton = findViewById(R.id.id_close);
        closeButton.setOnClickListener(this);

        deleteVoiceButton = findViewById(com.teltano.loochashareutil.R.id.id_voice_delete);
        // Removes the clip from the list and hides the row; voicePath keeps the old path.
        deleteVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceItems.clear();
                voiceGroup.setVisibility(View.GONE);
            }
        });

        voiceIcon = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
        voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(voicePath, getContext());
            }
        });

        voiceGroup = findViewById(R.id.id_message_item_voice_group);
        voiceProgress = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
        addVoiceButton = findViewById(R.id.add_voice);
        statusText = (TextView) findViewById(R.id.id_button_content_title);

        if (addVoiceButton != null) {
            addVoiceButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On the first touch the prompt is set, and an ACTION_DOWN below replaces it
                    // at once with the stop prompt.
                    if (!hintShown) {
                        statusText.setText(R.string.press_button_for_record);
                        hintShown = true;
                    }
                    if (v.getId() == R.id.add_voice) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                statusText.setText(R.string.stop_press_button);
                                startRecording();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                statusText.setText(R.string.press_button_for_record);
                                stopRecording();
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false leaves the event to the view's own handling as well.
                    return false;
                }
            });
        }
    }

    protected void startRecording() {
        // The recorder is created once, on the first press, and reused for later presses.
        if (audioRecorder == null) {
            audioRecorder = new DialogAudioRecordMoveUp(getContext());
            audioRecorder.setRecordListener(this);
        }
        audioRecorder.show();
    }

    protected void stopRecording() {
        if (audioRecorder != null) {
            audioRecorder.finishRecording();
        }
    }

    protected void playVoice(String localPath, Context context) {
        AudioDownloadPlayer.getInstance().play(localPath, context);
        // Posting the poller starts the loop that follows the player until it leaves this clip.
        if (progressPoller != null) {
            handler.post(progressPoller);
        }
    }

    @Override
    public void onRecordSaved(final SyncFileCache spot, final int duration) {
        // A null clip leaves the list as it was but still schedules a refresh.
        if (spot != null) {
            voiceItems.clear();
            voiceItems.add(spot);
        }
        refreshVoiceView();
    }

    @Override
    public void onRecordAborted(final int message_resid) {
        // The recorder is closed, the clip dropped and the start prompt restored; the refresh that
        // follows only acts when the list is non-empty.
        if (audioRecorder != null) {
            audioRecorder.dismiss();
        }
        voiceItems.clear();
        refreshVoiceView();
        statusText.setText(R.string.str_press_start_record);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each showing starts without a clip, matching the hidden voice row. A new list is taken,
        // as the earlier showing's list went to its request, which still adds to it and uploads it.
        voiceItems = new ArrayList<Object>();
    }

    @Override
    protected void onStop() {
        // Stopping resets the voice UI and cancels every pending runnable, which also ends the
        // polling loop.
        voiceGroup.setVisibility(View.GONE);
        statusText.setText(R.string.str_press_start_record);
        handler.removeCallbacks(updateVoiceRunnable);
        handler.removeCallbacks(progressPoller);
        handler.removeCallbacks(loadingRunnable);
        handler.removeCallbacks(resetPlayRunnable);
        handler.removeCallbacks(playingRunnable);
        super.onStop();
    }

    private Runnable updateVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the row and takes the first entry's local path; if the cast fails, a toast
            // appears and voicePath keeps its old value.
            if (voiceItems != null && voiceItems.size() > 0) {
                voiceGroup.setVisibility(View.VISIBLE);
                try {
                    voicePath = ((SyncFileCache) voiceItems.get(0)).localUri;
                } catch (Exception e) {
                    ToastHelper.showToast(getContext(), R.string.record_error, Toast.LENGTH_SHORT);
                }
                voiceGroup.invalidate();
            }
        }
    };

    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            String url = AudioDownloadPlayer.getInstance().getUrl();
            if (StringUtils.isBlank(url) || StringUtils.isBlank(voicePath) || !url.endsWith(voicePath)) {
                handler.post(resetPlayRunnable);
                return;
            }

            int playerState = AudioDownloadPlayer.getInstance().getState();
            // States 1 and 3 reset the icon and end the loop. State 4 posts the playing update and
            // state 2 the loading one, each polling again after 300 ms. Any other state ends the
            // loop with no change.
            switch (playerState) {
                case 1:
                case 3:
                    handler.post(resetPlayRunnable);
                    break;
                case 4:
                    handler.post(playingRunnable);
                    handler.postDelayed(this, 300);
                    break;
                case 2:
                    handler.post(loadingRunnable);
                    handler.postDelayed(this, 300);
                    break;
                default:
            }
        }
    };

    private Runnable resetPlayRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_voice_play);
            voiceProgress.setProgress(0);
        }
    };

    private Runnable playingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_voice_stop);
            voiceProgress.setVisibility(View.VISIBLE);
            voiceProgress.setIndeterminate(false);
            int duration = AudioDownloadPlayer.getInstance().getDuration();
            int position = AudioDownloadPlayer.getInstance().getCurrentPosition();
            AppLogger.debug("tester", "current position:", position, "; duration:", duration);
            // Scales the position to the bar's range before dividing, so integer division keeps
            // precision: position 1500 of duration 6000 on a bar of max 100 gives 1500*100/6000 =
            // 25.
            voiceProgress.setProgress((position * voiceProgress.getMax() / duration));
        }
    };

    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceProgress.setVisibility(View.VISIBLE);
            voiceProgress.setIndeterminate(true);
        }
    };

    public ArrayList<Object> getVoiceItems() {
        return voiceItems;
    }

    private void refreshVoiceView() {
        // Removing first keeps at most one update pending, however many callbacks arrive.
        handler.removeCallbacks(updateVoiceRunnable);
        handler.post(updateVoiceRunnable);
    }
}
