/*
 * Lays out two loadable images side by side with equal widths, separated by a spacing taken from
 * the styleable attribute. The container sizes itself from the left image's source dimensions. The
 * height is half the available width scaled by source height over width, capped at the image's max
 * required height, and the container is never shorter than a minimum height. bindChallenge takes
 * an item's first two images, records the left one's size and loads both; a null right key clears
 * the right half instead. A click listener set on the container is also set on both halves.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

public class ChallengeImageView extends LinearLayout {
	protected PkLoadableImageView leftImage;
	protected PkLoadableImageView rightImage;
	private int imageSpacing = 0;
	/**
	 * The source size drives the measured height; setting it does not request a new layout by
	 * itself.
	 */
	private int sourceWidth;
	private int sourceHeight;
	private int minHeight;

	@SuppressLint("NewApi")
	public ChallengeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public ChallengeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public ChallengeImageView(Context context) {
		super(context);
		initViews(context, null);
	}

	public void setSourceSize(int srouceWidth, int sourceHeight) {
		this.sourceWidth = srouceWidth;
		this.sourceHeight = sourceHeight;
	}

	protected void initViews(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChallengeImageView);
			// Read from index 0 of the styleable set; half of the spacing becomes each image's
			// inner margin.
			imageSpacing = a.getDimensionPixelOffset(0, 0);
			a.recycle();
		}
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		leftImage = new PkLoadableImageView(getContext(), 0);
		rightImage = new PkLoadableImageView(getContext(), 1);
		minHeight = getMinViewHeight();
		leftImage.setId(-1001);
		rightImage.setId(-1002);
		addView(leftImage, getLeftParams());
		addView(rightImage, getRightParams());
	}

	protected LinearLayout.LayoutParams getLeftParams() {
		// Zero width with weight 1 gives the two images equal shares of the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		params.rightMargin = imageSpacing / 2;
		return params;
	}

	protected LinearLayout.LayoutParams getRightParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		params.leftMargin = imageSpacing / 2;
		return params;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		leftImage.setOnClickListener(l);
		rightImage.setOnClickListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after the default measure pass and replaces its measured size with the computed
		// one.
		layoutImages(widthMeasureSpec, heightMeasureSpec);
	}

	protected void layoutImages(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Half the full width, with the spacing margins ignored. For example, 720 px with a
		// 600x800 left source gives 360*800/600 = 480 px.
		int maxImageWidth = maxWidth / 2;
		int height = computeViewHeight(sourceWidth, sourceHeight, maxImageWidth);
		leftImage.setViewHeight(height);
		rightImage.setViewHeight(height);
		// The children get the raw computed height, while the container is floored at minHeight;
		// with no source size the height is 0 and minHeight wins.
		setMeasuredDimension(maxWidth, Math.max(height, minHeight));
	}

	protected int getMinViewHeight() {
		return getResources().getDimensionPixelSize(R.dimen.pk_min_height);
	}

	public void setMinViewHeight(int minHeightId) {
		minHeight = getResources().getDimensionPixelSize(minHeightId);
	}

	protected int computeViewHeight(int sourceWidth, int sourceHeight, int maxImageWidth) {
		int height = 0;
		// Any zero input yields 0, which also avoids a division by zero.
		if (sourceWidth != 0 && sourceHeight != 0 && maxImageWidth != 0) {
			height = maxImageWidth * sourceHeight / sourceWidth;
			height = Math.min(leftImage.getMaxRequiredHeight(), height);
		}
		return height;
	}

	public void loadLeftImage(String key, int leftWidth, int leftHeight) {
		if (leftImage != null) {
			// The left image's size becomes the layout source only when none was set before, so an
			// earlier setSourceSize or bindChallenge keeps precedence.
			if (sourceWidth == 0 || sourceHeight == 0) {
				setSourceSize(leftWidth, leftHeight);
			}
			leftImage.setImageSize(leftWidth, leftHeight);
			leftImage.loadImage(key);
		}
	}

	public void loadRightImage(String key, int rightWidth, int rightHeight) {
		if (rightImage != null) {
			if (key == null) {
				clearRightImage();
			} else {
				rightImage.setImageSize(rightWidth, rightHeight);
				rightImage.loadImage(key);
			}
		}
	}

	public void clearRightImage() {
		if (rightImage != null) {
			rightImage.setFinishFlag(true);
			rightImage.loadImage(null);
		}
	}

	public void recycleImages() {
		if (leftImage != null) {
			leftImage.resetBitmap();
		}
		if (rightImage != null) {
			rightImage.resetBitmap();
		}
	}

	public void bindChallenge(WaterFallItem2 item) {
		// The item must hold at least two images, otherwise get(1) throws.
		WaterFallItem leftChallenge = item.getImages().get(0);
		WaterFallItem rightChallenge = item.getImages().get(1);
		// Set before the loads, so the next measure uses the left image's size whatever was stored
		// before.
		setSourceSize(leftChallenge.width, leftChallenge.height);
		loadLeftImage(leftChallenge.key, leftChallenge.width, leftChallenge.height);
		loadRightImage(rightChallenge.key, rightChallenge.width, rightChallenge.height);
	}
}
