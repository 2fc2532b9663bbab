/*
 * VideoView whose measured height follows its width by the scale ratio, 4:3 by default, so the
 * video area keeps a fixed aspect whatever the height spec.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SimpleVideoView extends VideoView {	
	private int scale[] = {4,3};
	public SimpleVideoView(Context context) {
		super(context);		
	}

	public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setScale(int[] scale)
	{
		// Keeps the caller's array itself, so SimpleVideoPlayerView shares one ratio with its
		// thumbnail.
		this.scale = scale;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: 320 px wide at 4:3 gives 240 px high; zero width keeps the size from super.
		if (width != 0)
			setMeasuredDimension(width, (width * scale[1]) / scale[0]);
	}
}
