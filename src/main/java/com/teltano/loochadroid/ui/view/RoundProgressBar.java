/*
 * A circular progress view. onDraw strokes a background ring, optionally writes the percentage in
 * the middle, then draws an arc starting at the top (270°) and sweeping clockwise in proportion to
 * progress / max, either as an outline or as a filled wedge depending on drawMode, and can place a
 * bitmap at the arc's end. Colours, sizes, max, text visibility, mode and bitmap come from styled
 * attributes in the constructor. setProgress clamps to max and posts a redraw, while the colour
 * and size setters do not redraw.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 自定义进度条
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	// 外轮背景的颜色
	private int circleColor;
	// 外轮进度的颜色
	private int circleProgressColor;
	private int textColor;
	// 中间文字字体的大小
	private float textSize;
	// 外轮的宽度
	private float roundWidth;
	// 最大进程
	private float max;
	// 当前进度
	private float progress;
	// 是否显示中间的百分比描述
	private boolean textVisible;
	// 0: 空心, 1: 实心
	private int drawMode;
	private int imageResourceId;
	private Bitmap bitmap;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 获取自定义属性
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// 圆环颜色
		circleColor = mTypedArray.getColor(
				0, Color.RED);
		circleProgressColor = mTypedArray.getColor(
				1,
				Color.GREEN);
		textColor = mTypedArray.getColor(
				2, Color.GREEN);
		// 中间进度百分比字符串的大小
		textSize = mTypedArray.getDimension(
				3, 15);
		// 圆环的宽度
		roundWidth = mTypedArray.getDimension(
				4, 5);
		// 最大进度
		max = mTypedArray
				.getFloat(5, 1000.0f);
		// 是否显示中间的进度
		textVisible = mTypedArray.getBoolean(
				6, true);
		// Mode 0 also draws the percentage text; mode 1 draws a filled wedge without text; any
		// other value draws only the background ring.
		drawMode = mTypedArray.getInt(7,
				0);
		imageResourceId = mTypedArray.getResourceId(
				8, 0);
		// Decoded once and reused on every draw; a resource id of 0 means no end marker is drawn.
		if (imageResourceId != 0) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					imageResourceId);
		}
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both centre coordinates use half the width, so the view's height does not affect the
		// circle.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius leaves half the stroke plus a 10 dip margin; for example, width 200, stroke
		// 10 and 10 dip = 20 px give 100 − 5 − 20 = 75.
		int radius = (int) (centre - roundWidth / 2 - StringUtils
				.dipToPixels(getContext(), 10)); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Truncates toward zero: progress 999 of 1000 shows 99%; with max 0 and progress 0, the
		// NaN casts to 0, so no text appears.
		int percent = (int) ((progress / max) * 100);
		float textWidth = paint.measureText(percent + "%");
		// Text is hidden at 0% and in filled mode.
		if (textVisible && percent != 0 && drawMode == 0) {
			// 绘制进度百分比
			canvas.drawText(percent + "%", centre - textWidth / 2, centre
					+ textSize / 2, paint);
		}
		// 绘制进度
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		// For example, progress 250 of 1000 gives 90°, a quarter ring starting from the top.
		float degree = (progress * 360f / max);
		float startAngle = 270f;
		float sweepAngle = 0;
		switch (drawMode) {
		case 0: // 空心
			paint.setStyle(Paint.Style.STROKE);
			sweepAngle = degree;
			canvas.drawArc(oval, startAngle, sweepAngle, false, paint); // 根据进度画圆弧
			break;
		case 1: // 实心
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			sweepAngle = degree;
			// In filled mode, nothing is drawn at zero progress.
			if (progress != 0)
				canvas.drawArc(oval, startAngle, sweepAngle, true, paint); // 根据进度画圆弧
			break;
		default:
			break;
		}
		// Wraps into 0–360; for example, 270 + 90 = 360 becomes 0, the rightmost point of the
		// circle.
		float endAngle = (startAngle + degree) % 360;
		if (bitmap != null) {
			// 圆心坐标+半径*cos(a)；圆心坐标+半径*sin(a)
			double endAngleRadian = Math.toRadians(endAngle);
			// Centres the bitmap on the arc's end point: the centre plus radius times cos or sin
			// of the end angle, minus half the bitmap size.
			float x = (float) ((centre + radius * Math.cos(endAngleRadian))
					- bitmap.getWidth() / 2);
			float y = (float) ((centre + radius * Math.sin(endAngleRadian))
					- bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	public synchronized float getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted, and the current progress is neither re-clamped nor redrawn.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized float getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// For example, 1200 with max 1000 stores 1000.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return circleColor;
	}

	/**
	 * Like the other style setters, this does not redraw; the change shows on the next invalidate.
	 */
	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
}
