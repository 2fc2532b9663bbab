/*
 * EditText that, after a paste from the text context menu, replaces its whole content with what
 * EmojiSpanParser.parse returns for the plain text.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.EmojiSpanParser;

public class MonitorEditText extends EditText {

	private static final String logTag = MonitorEditText.class.getSimpleName();
	public MonitorEditText(Context context) {
		super(context);
	}

	public MonitorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		AppLogger.debug(logTag, "onTextContextMenuItem");
		// The default handling runs first, so the pasted text is already in getText before it is
		// parsed. Its result is returned unchanged.
		boolean res = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			AppLogger.debug(logTag,"onTextContextMenuItem paste consumed: " ,res);
			// The whole content is reparsed, not just the pasted part; toString drops any spans
			// that were already present.
			setText(EmojiSpanParser.parse(this.getText().toString(), this.getContext()));
			break;
		}
		return res;
	}
}
