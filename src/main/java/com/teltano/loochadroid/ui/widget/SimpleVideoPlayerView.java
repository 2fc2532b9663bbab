/*
 * Builds a video player from a layout holding a thumbnail, a play button and a progress spinner,
 * filling a ViewStub with either a MicroVideoView or a SimpleVideoView, so exactly one of
 * microVideoView and videoView is non-null. On the VideoView path, setVideoPath plays a local
 * file, while setVideoUrl downloads through MicroVideoManager and hands the finished path to the
 * VideoView. onPrepared then enables the play button, onClick toggles start and pause, and
 * onCompletion brings back the thumbnail. The micro path hands loading, decoding, pause and stop
 * to MicroVideoManager and VideoDecoder.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.FileDownloader;
import com.teltano.loochadroid.ui.view.CustomProgressView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.microvideo.VideoDownload;

public class SimpleVideoPlayerView extends RelativeLayout implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,View.OnClickListener{
	private SimpleVideoView videoView;
	private MicroVideoView microVideoView;
	private SimpleLoadableImageView playButton;
	private SimpleLoadableImageView thumbView;
	private CustomProgressView progressView;
	private FileDownloader downloadTask = null;
	/**
	 * Set by cancelDownload and cleared when setVideoUrl starts a new download; a download
	 * finishing after a cancel is ignored.
	 */
	private boolean downloadCancelled = false;
    /**
     * The same array goes to videoView and thumbView, so the player and its children measure with
     * one ratio.
     */
    private int scale[] = {4,3};
    /**
     * False from each new source until onPrepared; play clicks are ignored meanwhile.
     */
    private boolean prepared = false;
    private boolean autoHideThumb = true;
    private boolean useMicroVideo = false;
    public SimpleVideoPlayerView(Context context) {
		super(context);
		init(null);
	}
	public SimpleVideoPlayerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	
	public SimpleVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);		
	}
	public void init(AttributeSet attrs)
	{
		if(attrs != null){
			// Styleable indexes 0 and 1 give the ratio, index 2 asks for the micro video view.
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleVideoPlayerView, 0, 0);
			int width = ta.getInt(0, 4);
			int height = ta.getInt(1, 3);			
			scale[0] = width;
			scale[1] = height;
			useMicroVideo = ta.getBoolean(2,false);
			ta.recycle();
		}
		LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_video_player_view, this);
		ViewStub viewStub = (ViewStub) findViewById(R.id.id_simple_video_view_stub);		
	    // The micro view is used only when requested and on Honeycomb or earlier; otherwise the
	    // standard view is used even if useMicroVideo is set.
	    if (useMicroVideo && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
	    	viewStub.setLayoutResource(R.layout.layout_stub_microvideoview);
	    	microVideoView = (MicroVideoView)viewStub.inflate();	    
		} else {
			viewStub.setLayoutResource(R.layout.layout_stub_simplevideoview);
			videoView = (SimpleVideoView)viewStub.inflate();
		}
	    
		playButton = (SimpleLoadableImageView)findViewById(R.id.id_video_play);
		thumbView  = (SimpleLoadableImageView)findViewById(R.id.id_thumb);
		progressView = (CustomProgressView)findViewById(com.teltano.loochashareutil.R.id.id_custom_progress_view);
		progressView.setMessage(null);
		int size = StringUtils.dipToPixels(getContext(), 40);
		progressView.setImageLayout(size, size, Gravity.NO_GRAVITY);


		
		if(videoView != null)
			videoView.setScale(scale);
		thumbView.setScale(scale);
		if(videoView != null) {
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
		}else{
			// Without a VideoView the thumbnail view is hidden and the thumb reaches the micro
			// view through setThumb instead.
			thumbView.setVisibility(View.GONE);
		}
		playButton.setOnClickListener(this);
	}
	public void setVideoPath(String path)
	{
		// Empty paths and the micro path are ignored; otherwise play is hidden and the spinner
		// runs until onPrepared.
		if(!TextUtils.isEmpty(path) && videoView != null)
		{
            prepared = false;
            playButton.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
            progressView.setVisibility(View.VISIBLE);
            progressView.startLoading();
			videoView.setVideoPath(path);
			videoView.requestFocus();
		}
	}
	
	VideoDownload downloadListener = new VideoDownload(){		
		@Override
		public void downloadComplete(final String path) {
			// The path is applied through post on the video view, and the cancel flag is checked
			// at that moment.
			videoView.post(new Runnable(){
				@Override
				public void run() {
					if(downloadCancelled)
						return;
					videoView.setVideoPath(path);
					videoView.requestFocus();					
				}				
			});
		}


		@Override
		public void onProgress(String url, int progress) {
		}

	};
	
	public void setVideoUrl(Uri uri)
	{
		// The micro view loads from the url itself; the other path downloads the file first and
		// plays it once downloadComplete arrives.
		if(microVideoView != null){
			microVideoView.setUrl(uri.toString());
			playButton.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
		}else{
			prepared = false;
            playButton.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
            progressView.setVisibility(View.VISIBLE);
            progressView.startLoading();
            downloadCancelled = false;
            downloadListener.setUrl(uri.toString());
			MicroVideoManager.getInstance().download(downloadListener);
		}
	}
	public void setThumbPath(String path){
		if(path != null) {
			thumbView.loadImage(path);
			if (microVideoView != null)
				microVideoView.setThumb(path);
		}
	}
	public void setThumbImage(String path,String defaultPath){
		if(path != null) {
			thumbView.loadImageWithDefault(path, defaultPath);
			if (microVideoView != null)
				microVideoView.setThumb(path);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.id_video_play:
			if(videoView != null){
				// With the VideoView a click pauses while playing and starts only after
				// onPrepared; with the micro view a loaded view is stopped and otherwise loading
				// starts.
				if(videoView.isPlaying())
		 			pausePlay();
		 		else {
                    if(prepared)
                    startPlay();
                }
			}else {
                if(microVideoView.isLoaded())
					pausePlay();
				else
					startPlay();
			}
			break;
		}		
	}
    /*要播放*/
	private void startPlay() {
        if(microVideoView != null){
			// The micro view is played by handing it and its url to the manager.
			MicroVideoManager.getInstance().loadVideo(microVideoView, microVideoView.getUrl(),1);
        }
        else{
            playButton.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
            if(autoHideThumb){
                // With autoHideThumb the thumbnail is removed 200 ms after start instead of at
                // once.
                videoView.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        thumbView.setVisibility(View.GONE);
                    }
                },200);
            }else thumbView.setVisibility(View.GONE);
            videoView.start();
        }
	}

	/*可以播放*/
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called when the VideoView has loaded the source; the spinner gives way to the play icon
        // and clicks may now start playback.
        prepared = true;
        playButton.setImageResource(R.drawable.bg_button_video_play);
        progressView.stopLoading();
        progressView.setVisibility(View.GONE);
    }

	 /*暂停播放*/
	private void pausePlay() {
        if(microVideoView != null){
			// Pausing the micro view stops its decode task, found by url.
			VideoDecoder.getInstance().stopDecode(microVideoView.getUrl());
        } else{
            playButton.setImageResource(R.drawable.bg_button_video_play);
            videoView.pause();
        }
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setImageResource(R.drawable.ic_video_play_unpress);
		// At the end the thumbnail and play icon return, and any download is marked cancelled.
		thumbView.setVisibility(VISIBLE);
		cancelDownload();		
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != 0)
            setMeasuredDimension(width, (width * scale[1]) / scale[0]);
    }

	public void release(){
        // Only the VideoView path has a download to cancel.
        if(microVideoView == null){
            cancelDownload();
        }
    }

    public void resume2(){
        // Has effect only on the micro path, resuming the manager and every decoder task.
        if(microVideoView != null){
            MicroVideoManager.getInstance().resume();
            VideoDecoder.getInstance().resumeAllTasks();
        }
    }

    /*停止视频播放*/
    public void stop2(){
        if(microVideoView != null){
            MicroVideoManager.getInstance().stop();
        }
    }

	private void cancelDownload(){
		// The flag is set first, so a pending downloadComplete post sees it and skips setting the
		// path.
		downloadCancelled = true;
		if(downloadTask != null){
			downloadTask.cancel();
			downloadTask = null;
		}
	}
}
