/*
 * Same recording dialog as its parent, shown with the move-up layout; only getLayoutId differs.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;

public class DialogAudioRecordMoveUp extends DialogAudioRecord implements VoiceRecorder.RecorderListener {
	public DialogAudioRecordMoveUp(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_loocha_audio_record_dialog_move_up;
	}
}
