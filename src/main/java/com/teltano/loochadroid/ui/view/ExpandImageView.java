/*
 * Draws a bitmap that grows from a thumbnail's on-screen rectangle to fill the screen over a
 * dimmed black backdrop, and shrinks back again. setTransitionInfo records the starting rectangle
 * and crop, then requests loading. A bitmap whose key matches loadKey arrives through
 * setBitmapIfMatches, and setBitmapInfo copies its crop and image size into fields. setAnimMode
 * picks expand (1) or another mode and calls runExpandAnimation, which waits for the bitmap before
 * expanding. Each frame recomputes srcRect and dstRect from the shared fraction fields and
 * redraws; onDraw reports the end of an expansion and the frame listener reports the end of a
 * collapse.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.view.animation.ScrollListener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.BitmapUtils;

public class ExpandImageView extends LoadableImageView {

	/**
	 * Holds a crop (left, top, right, bottom) with a width and height; startInfo keeps the start
	 * crop and original image size here until setImgInfo copies them into the drawing fields.
	 */
	class ImageGeometry {
		public ImageGeometry(int left, int top, int right, int bottom,
				int width, int height) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.width = width;
			this.height = height;
		}

		int left;
		int top;
		int right;
		int bottom;
		int width;
		int height;
	}

	/** 起始时图片在屏幕上的左边位置，上边位置，宽度，高度 */
	private int srcLeft;
	private int srcTop;
	private int srcWidth;
	private int srcHeight;

	/** 起始时原始图片中截取区域的左边距，上边距，右边距，底边距 */
	private int startLeft;
	private int startTop;
	private int startRight;
	private int startBottom;

	/** 图片的原始宽度 */
	private int imageWidth;

	/** 图片的原始高度 */
	private int imageHeight;

	/** 设备屏幕的高度（可扣除保留区域） */
	private int screenWidth;

	/** 设备屏幕的宽度 */
	private int screenHeight;

	/** 原始图片中截取块的坐标范围 */
	private Rect srcRect = new Rect();

	/** 图片在屏幕上绘制的坐标范围 */
	private Rect dstRect = new Rect();

	/** 加载的图片 */
	private Bitmap bitmap;

	/** 是否纵向填充满屏 */
	private boolean fitHeight = false;

	/** 是否横向填充满屏 */
	private boolean fitWidth = false;

	/** 动画结束后是否尚未通知回调 */
	private boolean animPending = false;

	/** 收起完成时是否通知回调 */
	private boolean reversed = true;
	/**
	 * Both are set together on a fully expanded frame and cleared on a fully collapsed one; onDraw
	 * checks them with animPending to report a finished expansion once.
	 */
	public boolean expanded = false;
	public boolean expandDone = false;
	/**
	 * Starts true, so a bitmap delivered before any setAnimMode call starts no animation;
	 * setAnimMode clears it and every start path sets it before running.
	 */
	private boolean animStarted = true;
	/**
	 * Records an expand asked for while no bitmap was present; setBitmapInfo consumes it.
	 */
	private boolean needAnim = false;

	/** 动画的当前进度，弹出时由0到1 */
	float reverseFraction = 0;

	/** 与reverseFraction互补的进度 */
	float fraction = 0;

	/** 背景遮罩的透明度 */
	int alpha = 0;

	/** 是否使用透明度的变化 */
	boolean useAlpha = true;

	/** 加载图片的唯一键值 */
	private String loadKey;

	/** 预览图的加载键值 */
	private String previewKey;

	/** 伸展动画回调 */
	private ScrollListener animCallback;

	/** 动画类型：1为弹出，2为隐藏 */
	private int animMode;

	/** 动画的持续时长，默认500毫秒 */
	int animationDuration = 500;

	/**
	 * Set when a bitmap for loadKey arrives; nothing here clears it, not even a new
	 * setTransitionInfo.
	 */
	public boolean loaded;

	@Override
	protected int getDefaultImage() {
		return -1;
	}

	@Override
	protected int getBrokenImage() {
		return -1;
	}

	@Override
	protected void initPaint() {
		super.initPaint();
		resetMaxRequiredSize();
		// The names are swapped in effect: screenWidth gets the screen height and screenHeight the
		// screen width, and the geometry below treats screenWidth as the vertical room the
		// expanded image fills.
		screenWidth = BaseApplication.getInstance().getScreenHeight();
		screenHeight = BaseApplication.getInstance().getScreenWidth();
	}

	public void setAnimationDuration(int duration) {
		this.animationDuration = duration;
	}

	/**
	 * 设置动画过渡所需的起始数据
	 * 
	 * @param srcLeft
	 *            起始时图片在屏幕上的左边位置
	 * @param srcTop
	 *            起始时图片在屏幕上的上边位置
	 * @param srcWidth
	 *            起始时图片显示的宽度
	 * @param srcHeight
	 *            起始时图片显示的高度
	 * @param startLeft
	 *            起始时原始图片截取区域的左边距
	 * @param startTop
	 *            起始时原始图片截取区域的上边距
	 * @param startRight
	 *            起始时原始图片截取区域的右边距
	 * @param startBottom
	 *            起始时原始图片截取区域的下边距
	 * @param imageWidth
	 *            图片的原始宽度
	 * @param imageHeight
	 *            图片的原始高度
	 * @param endLeft
	 *            伸展结束时的左边距
	 * @param endTop
	 *            伸展结束时的上边距
	 * @param endRight
	 *            伸展结束时的右边距
	 * @param endBottom
	 *            伸展结束时的下边距
	 * @param endWidth
	 *            伸展结束时的图片宽度
	 * @param endHeight
	 *            伸展结束时的图片高度
	 * @param loadKey
	 *            加载图片的唯一键值
	 * @param previewKey 加载超大图时候预览图的加载键值
	 * @param reservedHeight 从屏幕高度中扣除的高度
	 */
	public void setTransitionInfo(int srcLeft, int srcTop, int srcWidth,
			int srcHeight, int startLeft, int startTop, int startRight,
			int startBottom, int imageWidth, int imageHeight, int endLeft,
			int endTop, int endRight, int endBottom, int endWidth,
			int endHeight, String loadKey, String previewKey, int reservedHeight) {
		this.srcLeft = srcLeft;
		this.srcTop = srcTop;
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;

		// Recomputed for each transition; with a 1920 screen height and 120 reserved, the expanded
		// image may be 1800 tall.
		screenWidth = BaseApplication.getInstance().getScreenHeight()
				- reservedHeight;
		this.loadKey = loadKey;
		this.previewKey = previewKey;
		// Cleared so onDraw shows nothing of a previous image until the new key's bitmap arrives.
		this.bitmap = null;
		// The start crop and image size are only kept here; the fields that updateSrcRect reads
		// are filled from startInfo by setBitmapInfo.
		startInfo = new ImageGeometry(startLeft, startTop, startRight,
				startBottom, imageWidth, imageHeight);
		endInfo = new ImageGeometry(endLeft, endTop, endRight, endBottom,
				endWidth, endHeight);
		// setBitmapIfMatches accepts only a result whose action equals this key.
		loadImage(loadKey);
	}

	/** 开始伸展动画的信息 */
	private ImageGeometry startInfo;

	/** 伸展动画结束后的图片信息 */
	private ImageGeometry endInfo;

	public void setUseAlpha(boolean alpha) {
		this.useAlpha = alpha;
		// Without fading the backdrop stays fully opaque black, because frames only change alpha
		// while useAlpha is true.
		if (!alpha)
			this.alpha = 255;
	}

	public ExpandImageView(Context context) {
		super(context);

	}

	public ExpandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void resetMaxRequiredSize() {
		setMaxRequiredWidth(Integer.MAX_VALUE);
		setMaxRequiredHeight(Integer.MAX_VALUE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			// The backdrop goes first at the current alpha, then the cropped image; halfway
			// through an expansion alpha is about 127, so what lies behind the view is roughly
			// half dimmed.
			canvas.drawARGB(alpha, 0, 0, 0);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			if (expanded) {
				// Reports the expansion only after its last frame is drawn, and only once, since
				// animPending is cleared here and at the start of every frame.
				if (expandDone && animPending) {
					animPending = false;
					animCallback.onScrolled(1);
				}
			}

		}
	}

	/**
	 * 更新原始图片的当前可见区域，根据伸展动画的效果实时更新图片的截取范围
	 */
	public void updateSrcRect() {
		// At fraction 0 the crop is the whole image; at fraction 1 it is (startLeft, startTop,
		// startLeft + startRight, startTop + startBottom), so startRight and startBottom act as
		// the crop's width and height. A 1000-wide image with startLeft 200 and startRight 600 at
		// fraction 0.5 gives left 100 and right 1000 - 200 * 0.5 = 900.
		int left = (int) (startLeft * fraction);
		int top = (int) (startTop * fraction);
		int right = (int) (imageWidth
				- (imageWidth - startRight - startLeft) * fraction);
		int bottom = (int) (imageHeight - (imageHeight - startBottom - startTop)
				* fraction);
		srcRect.set(left, top, right, bottom);
	}

	/**
	 * 执行弹出或隐藏动画
	 */
	@SuppressLint("NewApi")
	private synchronized void runExpandAnimation() {
		// 初始化fitWidth和fitHeight参数，控制图片最终的显示效果
		if (imageWidth <= imageHeight) {
			// fitWidth holds for an image no wider than tall whose width-to-height ratio is at
			// most screenHeight / screenWidth. Such an image is later scaled to full height and
			// centred horizontally. A 400x800 image (0.5) on a 1080x1600 screen (0.675) gets
			// fitWidth; wider images fill the view width instead.
			if (imageWidth * 1.0f / imageHeight <= screenHeight * 1.0f
					/ screenWidth) {
				fitWidth = true;
			} else {
				fitWidth = false;
			}
			if (srcWidth <= srcHeight) {
				if (imageWidth * 1.0f / imageHeight <= srcWidth * 1.0f
						/ srcHeight) {
					fitHeight = false;
				} else {
					fitHeight = true;
				}
			} else {
				fitHeight = false;
			}
		} else {
			fitWidth = false;
			if (srcWidth <= srcHeight) {
				fitHeight = true;
			} else {
				if (imageWidth * 1.0f / imageHeight <= srcWidth * 1.0f
						/ srcHeight) {
					fitHeight = true;
				} else {
					fitHeight = false;
				}
			}
		}
		// 设置动画的起始状态
		int animStart = 0;
		int animEnd = 0;
		if (fitWidth) {
			animStart = srcWidth;
			animEnd = imageWidth * srcHeight / imageHeight;
		} else {
			animStart = srcHeight;
			animEnd = srcHeight;
		}
		// A one-element array lets the frame listener change this counter. It starts at 1 and is
		// set back to 1 at full expansion; its drop to 0 at full collapse decides whether
		// onScrollEnd fires.
		final int steps[] = { 1 };
		// Below API level 12 there is no ValueAnimator, so the callbacks fire at once with no
		// animation.
		if (Build.VERSION.SDK_INT >= 12) {
			ValueAnimator valueAnim = ValueAnimator.ofInt(animStart, animEnd);
			valueAnim.setDuration(animationDuration);
			valueAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Cleared on every frame, so onDraw reports only after the final fully
							// expanded frame.
							animPending = false;
							// Mode 1 drives reverseFraction from 0 to 1 (expanding); any other
							// mode drives fraction from 0 to 1 (collapsing). Only the animated
							// fraction is used.
							if (animMode == 1) {
								reverseFraction = animation
										.getAnimatedFraction();
								fraction = 1 - reverseFraction;
							} else {
								fraction = animation.getAnimatedFraction();
								reverseFraction = 1 - fraction;
							}
							if (useAlpha)
								alpha = (int) (255 * reverseFraction);
							// 完全收起时
							if (reverseFraction == 0) {
								expanded = false;
								expandDone = false;
								// An expansion's first frame is also fully collapsed: steps goes
								// from 1 to 0 and sets reversed to false, so starting an expansion
								// never reports onScrollEnd. A collapse reaches here on its last
								// frame, sets reversed to true and reports.
								steps[0]--;
								if (0 == steps[0]) {
									if (animMode == 1) {
										reversed = false;
									} else {
										reversed = true;
									}
								}
								if (reversed) {
									animCallback.onScrollEnd();
								}
								setOnClickListener(null);
							}
							// 完全展开时
							else if (reverseFraction == 1) {
								// At the end of an expansion this marks the view expanded and
								// leaves animPending set for onDraw. On a collapse's first frame
								// it clears expanded instead, so onDraw reports nothing.
								steps[0] = 1;

								animPending = true;
								if (expanded && expandDone
										&& animMode == 2) {
									expanded = false;
								}
								if (!expandDone && !expandDone) {
									expanded = true;
									expandDone = true;
								}

								if (animMode == 2) {
									setOnClickListener(null);
								}
							}

							// 动画过程的位移处理
							int left, top, right, bottom;
							// For tall images, tmp is the width when scaled to screenWidth in
							// height. At fraction 0 the rectangle is centred horizontally, tmp
							// wide and screenWidth tall; at fraction 1 it equals the thumbnail
							// rectangle. For a 400x800 image, screenWidth 1600 and a 1080-wide
							// view, tmp is 800 and the full-size image spans 140 to 940.
							if (fitWidth) {
								int tmp = imageWidth
										* screenWidth
										/ imageHeight;
								left = (int) ((getMeasuredWidth() - tmp + (srcLeft * 2
										- getMeasuredWidth() + tmp)
										* fraction) / 2);
								top = (int) (srcTop * fraction);
								right = (int) ((tmp - srcWidth) * reverseFraction
										+ left + srcWidth);
								bottom = (int) (top
										+ (screenWidth - srcHeight)
										* reverseFraction + srcHeight);
							} else {
								// For wider images, tmp is the height at full view width, centred
								// vertically within screenWidth; a 1200x800 image in a 1080-wide
								// view gives tmp 720 and a top of (1600 - 720) / 2 = 440 at full
								// size.
								int tmp = imageHeight
										* getMeasuredWidth()
										/ imageWidth;
								left = (int) (srcLeft * fraction);
								top = (int) ((screenWidth - tmp + (srcTop * 2
										- screenWidth + tmp)
										* fraction) / 2);
								right = (int) (left
										+ (getMeasuredWidth() - srcWidth)
										* reverseFraction + srcWidth);
								bottom = (int) ((tmp - srcHeight) * reverseFraction
										+ top + srcHeight);
							}
							dstRect.set(left, top, right, bottom);
							// Crop and destination are updated from the same fraction before the
							// redraw, so they move together.
							updateSrcRect();
							invalidate();
						}
					});
			valueAnim.start();
		} else {
			if (animMode == 1)
				animCallback.onScrolled(1);
			else if (animMode == 2)
				animCallback.onScrollEnd();
		}
	}

	/**
	 * The start and need flags use the view's lock, the same one held by setBitmapIfMatches and
	 * setBitmapInfo.
	 */
	private synchronized void setAnimationStart(boolean start) {
		this.animStarted = start;
	}

	private synchronized boolean isAnimStarted() {
		return animStarted;
	}

	public synchronized void setNeedAnimation(boolean animate) {
		this.needAnim = animate;
	}

	public synchronized boolean isNeedAnimation() {
		return needAnim;
	}

	/**
	 * 设置动画类型，1为弹出动画，2为隐藏动画
	 */
	public void setAnimMode(int animMode) {
		this.animMode = animMode;
		// Every call re-arms the start flag, so each mode change can run a new animation.
		setAnimationStart(false);
		if (animMode == 1) {
			if (bitmap != null) {
				if (!isAnimStarted()) {
					setAnimationStart(true);
					runExpandAnimation();
				}
			} else {
				// With no bitmap yet, the expand waits until setBitmapInfo receives one.
				setNeedAnimation(true);
			}
		} else {
			runExpandAnimation();
		}

	}

	@Override
	public synchronized void setBitmapIfMatches(Bitmap bitmap,
			boolean isDefaultImage, String action) {
		// A null action is ignored. A non-matching one keeps the current bitmap but may still
		// start an animation and redraw.
		if (action == null) {
			return;
		}
		if (action.equals(loadKey)) {
			setBitmapInfo(bitmap, startInfo);
			loaded = true;
		}
		// Runs the animation for the current mode if nothing has started since the last
		// setAnimMode; when setBitmapInfo has just started a waiting expand, the flag is already
		// set, so it does not run twice.
		if (!isAnimStarted()) {
			setAnimationStart(true);
			runExpandAnimation();
		}
		invalidate();
	}

	/**
	 * 设置图片及其属性，如有待执行的动画则开始执行
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @param info
	 *            图片的当前属性
	 */
	public synchronized void setBitmapInfo(Bitmap bitmap, ImageGeometry info) {
		this.bitmap = bitmap;
		setImgInfo(info);
		// The crop and size fields must be set before this start, because the first frame reads
		// them.
		if (isNeedAnimation() && !isAnimStarted()) {
			setAnimationStart(true);
			runExpandAnimation();
			setNeedAnimation(false);
		}

	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * 更新当前图片的属性信息
	 * 
	 * @param info
	 *            新的图片属性信息
	 */
	public synchronized void setImgInfo(ImageGeometry info) {
		// Crop values go to the start fields and width and height to the image size, which
		// updateSrcRect and the frame geometry read.
		this.startLeft = info.left;
		this.startTop = info.top;
		this.startRight = info.right;
		this.startBottom = info.bottom;
		this.imageWidth = info.width;
		this.imageHeight = info.height;
	}

	public void setAnimCallBack(ScrollListener callback) {
		this.animCallback = callback;
	}

	@Override
	public Bitmap decodeBitmap(String path, int width, int height) {
		// Decoding goes to BitmapUtils.decodeBitmapLimited with the requested width and height.
		return BitmapUtils.decodeBitmapLimited(path,
				width, height);
	}
}
