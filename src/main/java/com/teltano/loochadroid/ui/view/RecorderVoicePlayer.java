/*
 * A voice-clip player view that inflates a play icon and a time label and installs an
 * AudioFilePresenter as its presenter. A tap on the icon asks that presenter to toggle playback.
 * Through the AudioPlayerView2 callbacks, play and pause switch the icon image, while setDuration
 * and setAudioPath both write into the same time label, so whichever is called last is what shows.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.mvp.presenter.AudioPresenter;
import com.teltano.presenter.AudioFilePresenter;
import com.teltano.mvp.view.AudioPlayerView2;

public class RecorderVoicePlayer extends BaseLayout<AudioPresenter<Context, AudioPlayerView2>> implements View.OnClickListener, AudioPlayerView2 {

    protected ImageView voiceIcon;
    protected TextView timeText;

    public RecorderVoicePlayer(Context context) {
        super(context);
        initView(context, null);
    }

    public RecorderVoicePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecorderVoicePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Every constructor calls this after super, so the views exist and the presenter is set before
     * any click or callback can arrive.
     */
    protected void initView(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_recorder_voice_player, this);
        voiceIcon = (ImageView) findViewById(R.id.id_message_item_voice_icon);
        timeText = (TextView)findViewById(R.id.id_message_item_time);
        voiceIcon.setOnClickListener(this);
        // The presenter stored here through BaseLayout is the one that onClick fetches with
        // getPresenter.
        setPresenter(new AudioFilePresenter());
    }

    @Override
    public void setAudioName(String name) {

    }

    @Override
    public void setDuration(int totalTime) {
        // MusicService.formatTime turns the integer total into the label text, overwriting any
        // path that setAudioPath wrote.
        timeText.setText(MusicService.formatTime(totalTime));
    }

    @Override
    public void setCurrentAudioPlayProgress(int progress) {

    }

    @Override
    public void setAudioPath(String path){
       timeText.setText(path);
    }
    @Override
    public void play() {
    	// While playing, the icon shows the pause image, so the next tap reads as pause.
    	voiceIcon.setImageResource(R.drawable.ic_recorder_voice_pause);
    }

    @Override
    public void pause() {
    	voiceIcon.setImageResource(R.drawable.ic_recoder_voice_play);
    }

    @Override
    public void stop() {
    	play();
    }

    @Override
    public void onClick(View v) {
        // The id check limits toggling to the voice icon.
        if (v.getId() == R.id.id_message_item_voice_icon) {
            getPresenter().togglePlayback();
        }
    }
}
