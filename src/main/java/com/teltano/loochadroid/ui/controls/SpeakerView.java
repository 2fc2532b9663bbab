/*
 * Image view that shows a five-step speaker icon for the microphone level of a VoiceRecorder.
 * setRecorder resets the icon. Each setImageResource call made while the recorder reports state 1
 * schedules updateIconTask 70 ms later, which reads the amplitude, picks an icon and calls
 * setImageResource again, so the polling loop runs until the state changes.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;

public class SpeakerView extends ImageView{
	private VoiceRecorder recorder;
	private int minLevel = 0;
	private int maxLevel = 4;

	public int iconLevel0 = R.drawable.speak0;
    public int iconLevel1 = R.drawable.speak1;
	public int iconLevel2 = R.drawable.speak2;
	public int iconLevel3 = R.drawable.speak3;
	public int iconLevel4 = R.drawable.speak4;

	private int initialLevel = minLevel;
	private int currentIcon = -1;

	public SpeakerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpeakerView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SpeakerView(Context context) {
		super(context);
	}


	@Override
	public void setImageResource(int resId) {
		// Skips reloading the drawable when the icon is unchanged, but the next poll below is
		// still scheduled.
		if(currentIcon!=resId){
			currentIcon = resId;
			super.setImageResource(resId);
		}
		// keep refreshing the level icon while recording
		if(recorder!=null&&recorder.getState() == 1){
			this.postDelayed(updateIconTask, 70);
		}
	}

	private Runnable updateIconTask = new Runnable(){
		@Override
		public void run() {
			if(recorder != null){
				int level = iconLevel4;
				long amplitude = recorder.getAmplitude();
				//debug
				AppLogger.debug("SpeakerView","SpeakerView:",amplitude);
				// Scales the amplitude by four levels over 32768 and truncates. For example, 20000
				// gives 2.44, which selects case 2 and the iconLevel2 drawable; results outside 0
				// to 3 fall to default.
				switch ((int)((amplitude*((maxLevel-minLevel)*1.0)/32768.0))) {
					case 3:
						level = iconLevel1;
						break;
					case 2:
						level = iconLevel2;
						break;
					case 1:
						level = iconLevel3;
						break;
					case 0:
						level = iconLevel4;
					break;
					default:
						level = iconLevel0;
						break;
				}
				setImageResource(level);
			}
		}
	};

	public void setRecorder(VoiceRecorder recorder){
		this.recorder = recorder;
		// Calls the parent method directly, so the cached currentIcon is untouched and no poll is
		// scheduled here.
		super.setImageResource(iconLevel4);
	}
}
