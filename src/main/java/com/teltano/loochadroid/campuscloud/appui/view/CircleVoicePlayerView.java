/*
 * A compact voice-message player: tapping the icon toggles playback through an AudioFilePresenter,
 * and a 0–100 progress bar shows what the presenter reports. The presenter drives the view through
 * play, pause, stop and progress callbacks. These swap the icon and switch the bar between
 * determinate, indeterminate and hidden. The name, duration and path setters do nothing here. The
 * playing flag only gates taps: onClick reaches the presenter only while it is false.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teltano.mvp.presenter.AudioPresenter;
import com.teltano.presenter.AudioFilePresenter;
import com.teltano.mvp.view.AudioPlayerView2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.AppLogger;

public class CircleVoicePlayerView extends BaseLayout<AudioPresenter<Context, AudioPlayerView2>> implements View.OnClickListener,AudioPlayerView2 {

    private static final String TAG = CircleVoicePlayerView.class.getSimpleName();
    protected ProgressBar progressBar;
    protected ImageView iconView;

    private boolean playing = false;

    @Override
    public void setAudioName(String name) {

    }

    @Override
    public void setDuration(int duration) {

    }

    public CircleVoicePlayerView(Context context) {
        super(context);
        initView(context, null);
    }

    public CircleVoicePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleVoicePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.lbs_cell_voice_view_group, this);
        progressBar = (ProgressBar) findViewById(R.id.id_message_item_voice_seek);
        iconView = (ImageView)findViewById(R.id.id_message_item_voice_icon);
        iconView.setOnClickListener(this);
        // Values passed to setCurrentAudioPlayProgress are read on this 0–100 scale.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        setPresenter(new AudioFilePresenter());
    }

    @Override
    public void setCurrentAudioPlayProgress(int progress) {
        AppLogger.debug(TAG, new Object[]{"setCurrentAudioPlayProgress: ", Integer.valueOf(progress)});
        progressBar.setProgress(progress);
    }

    @Override
    public void setAudioPath(String path) {

    }

    @Override
    public void play() {
        // Clears the flag so taps keep working, and turns the waiting spinner into determinate
        // progress.
        playing = false;
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(false);
        iconView.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
    }

    @Override
    public void pause() {
        playing = false;
        progressBar.setVisibility(INVISIBLE);
        progressBar.setIndeterminate(false);
        // Resets the bar so the next playback starts from 0.
        progressBar.setProgress(0);
        iconView.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
    }

    @Override
    public void stop() {
        // Sets the flag, so taps are ignored until play or pause clears it, while the bar shows an
        // indeterminate spinner.
        playing = true;
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);
        iconView.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.id_message_item_voice_icon ) {
            if(!playing) {
                progressBar.setVisibility(VISIBLE);
                // The indeterminate bar appears at once as feedback until the presenter calls back
                // with play, pause or stop.
                progressBar.setIndeterminate(true);
                getPresenter().togglePlayback();
            }
        }
    }
}
