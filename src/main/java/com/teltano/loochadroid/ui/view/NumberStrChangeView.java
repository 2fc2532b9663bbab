/*
 * TextView whose text updates wait 600 ms while an owner-controlled ended flag is false, and apply
 * at once while it is true.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberStrChangeView extends TextView{
	/**
	 * Starts true, so text applies immediately until setIsEnd(false) is called.
	 */
	private boolean ended = true;
	
	public NumberStrChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextDelayed(final String txt) {
		if (!isEnd()) { // 未结束时延迟设置文本
			// The Handler uses the calling thread's Looper. Each delayed text lands 600 ms after
			// its own call, so later calls overwrite earlier ones in call order.
			new Handler().postDelayed(new Runnable() {
				@Override 
				public void run() {
					setText(txt);
				}
			}, 600);
		} else {
			setText(txt);
		}
	}

	public synchronized boolean isEnd() {
		return ended;
	}

	public synchronized void setIsEnd(boolean ended) {
		this.ended = ended;
	}
}
