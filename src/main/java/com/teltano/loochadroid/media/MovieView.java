/*
 * Plays the video whose URI arrives as the intent's data, inside a VideoPlayerController built on
 * the layout's root view. The activity forwards pause and resume to the controller and applies an
 * orientation requested by extra. It finishes when playback completes unless the intent's
 * finish-on-completion extra is false.
 */
package com.teltano.loochadroid.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaNewGallery.R;

public class MovieView extends LegacyBaseActivity
{

	private VideoPlayerController player;
	private boolean finishOnCompletion; //视频播放完成是否结束Activity

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.movie_view);

		View rootView = findViewById(R.id.root);
		Intent intent = getIntent();
		//根据传递来的Uri创建VideoPlayerController，由它来显示内容
		player = new VideoPlayerController(rootView, this, intent.getData()){
			@Override
			public void onCompletion(){
				super.onCompletion();
				// The flag is read when playback ends, not when the controller is built, so
				// assigning it after the constructor still takes effect.
				if(finishOnCompletion){
					finish();
				}
			}

		};

		if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
			int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if (orientation != getRequestedOrientation()) setRequestedOrientation(orientation);
		}
		//默认播放完成时结束播放
		finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
	}

	@Override
	public void onPause()
	{
		//暂停视频和进度条的走动
		player.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		//开始视频和进度条的走动
		player.onResume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		//退出显示
		if(player!=null) player.onCompletion();
		super.onBackPressed();
	}
}
