/*
 * Draws a page curl between two bitmaps. When currentBitmap and nextBitmap are different objects,
 * onDraw works out the fold from touchPoint and the chosen corner. It draws the current page
 * outside the fold and the next page inside the folded region, with a rotated gradient shadow.
 * When they are the same object it draws it flat. Callers pick a corner with setCornerByTouch,
 * then either feed events to handleTouch or start a scripted animation. A Scroller moves
 * touchPoint, and computeScroll copies each step back and invalidates, so every frame recomputes
 * the fold.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class PageCurlView extends View {

	private int viewWidth = 480;
	private int viewHeight = 800;
	/**
	 * After setCornerByTouch each value is 0 or the view size. Before the first call both are 1.
	 */
	private int cornerX = 1;
	private int cornerY = 1;



	/**
	 * onDraw compares these two by identity, not by content.
	 */
	Bitmap currentBitmap = null;
	Bitmap nextBitmap = null;

	PointF touchPoint = new PointF();

	PointF bezierStartPoint = new PointF(); // 贝塞尔曲线起始点
	PointF bezierControlPoint = new PointF(); // 贝塞尔曲线控制点
	PointF bezierVertexPoint = new PointF(); // 贝塞尔曲线顶点
	PointF intersectionPoint1 = new PointF(); // 拖拽点对应的贝塞尔曲线点

	PointF cornerPoint2 = new PointF();
	PointF bezierControlPoint2 = new PointF();
	PointF bezierVertexPoint2 = new PointF();
	PointF intersectionPoint2 = new PointF();
	float[] matrixValues = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };
	GradientDrawable shadowRightToLeft;
	GradientDrawable shadowLeftToRight;
	GradientDrawable pageShadowRightToLeft;
	GradientDrawable pageShadowLeftToRight;
	GradientDrawable foldShadowLeftRight;
	GradientDrawable foldShadowRightLeft;
	GradientDrawable foldShadowTopDown;
	GradientDrawable foldShadowBottomUp;
	int[] shadowColors;
	int[] foldColors;
	float midX = 0;
	float midY = 0;
	float angle = 0; // 拖动角度
	/**
	 * Used as the shadow length so the rotated gradient strip spans the whole view.
	 */
	float diagonal; // 视图对角线距离
	float touchDistance;
	/**
	 * True for the bottom-left and top-right corners. It decides which side of the fold start the
	 * shadow lies on.
	 */
	boolean diagonalCorner;

	private Path foldPath; // 拖拽区
	private Path shadowPath; // 阴影区

	Paint paint;
	ColorMatrixColorFilter colorFilter;
	Matrix matrix;

	Scroller scroller;

	public PageCurlView(Context context, int width, int height) {
		super(context);
		// A software layer makes clipPath, including the XOR op in drawCurrentPage, run on the
		// software canvas. Hardware acceleration before API 18 does not support clipPath.
		if(Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		foldPath = new Path();
		shadowPath = new Path();
		this.viewWidth = width;
		this.viewHeight = height;

		this.diagonal = (float) Math.hypot(viewWidth, viewHeight);// 计算视图对角线距离
																	// (视图宽\高)
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.FILL);
		this.initShadows();

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix
				.set(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f,
						0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 });
		this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
		this.matrix = new Matrix();
		this.scroller = new Scroller(this.getContext());
		this.touchPoint.x = 0.01f;
		this.touchPoint.y = 0.01f;
	}

	/**
	 * Integer division means a touch exactly on the half line picks the left or top side. Example
	 * on 480x800: a touch at (300,700) picks corner (480,800), which is not diagonal.
	 */
	public void setCornerByTouch(float touchX, float touchY) {
		if(touchX <= viewWidth / 2) {
			cornerX = 0;
		} else {
			cornerX = viewWidth;
		}
		if(touchY <= viewHeight / 2) {
			cornerY = 0;
		} else {
			cornerY = viewHeight;
		}
		if ((cornerX == 0 && cornerY == viewHeight) || (cornerX == viewWidth && cornerY == 0))
			diagonalCorner = true;
		else
			diagonalCorner = false;
	}

	/**
	 * Only MOVE and UP change anything after DOWN. MOVE also blocks parent interception. CANCEL is
	 * ignored, and every event is reported as handled.
	 */
	public boolean handleTouch(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
			this.touchPoint.x = event.getX();
			this.touchPoint.y = event.getY();
			postInvalidate();
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchPoint.x = event.getX();
			this.touchPoint.y = event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP) {
			startAnimation(2000);
			postInvalidate();
		}

		return true;
	}

	// 求两条直线的交点，每条直线由两个点确定
	public PointF getCrossPoint(PointF line1Point1, PointF line1Point2,
								PointF line2Point1, PointF line2Point2) {
		// Works in slope-intercept form, with the intercept taken as (x1*y2 - x2*y1)/(x1 - x2).
		// Example: (0,0)-(2,2) gives k=1, b=0 and (0,2)-(2,0) gives k=-1, b=2, so the cross point
		// is (1,1). A vertical line gives an infinite slope and a non-finite result.
		PointF crossPoint = new PointF();
		float line1Slope = (line1Point2.y - line1Point1.y)
				/ (line1Point2.x - line1Point1.x);
		float line1Intercept = ((line1Point1.x * line1Point2.y) - (line1Point2.x * line1Point1.y))
				/ (line1Point1.x - line1Point2.x);

		float line2Slope = (line2Point2.y - line2Point1.y)
				/ (line2Point2.x - line2Point1.x);
		float line2Intercept = ((line2Point1.x * line2Point2.y) - (line2Point2.x * line2Point1.y))
				/ (line2Point1.x - line2Point2.x);
		crossPoint.x = (line2Intercept - line1Intercept) / (line1Slope - line2Slope);
		crossPoint.y = line1Slope * crossPoint.x + line1Intercept;
		return crossPoint;
	}

	/**
	 * The fold line is the perpendicular bisector of the segment from touch to corner, and the
	 * control points are where it meets the corner's two edges. Example: corner (480,800), touch
	 * (400,700) gives mid (440,750), control x = 440 - 2500/40 = 377.5, control2 y = 750 - 1600/50
	 * = 718, start x = 326.25, cornerPoint2 y = 677. A touch point on the corner's row or column
	 * makes the divisors zero.
	 */
	private void calcPoints() {
		this.midX = (this.touchPoint.x + this.cornerX) / 2.0f;
		this.midY = (this.touchPoint.y + this.cornerY) / 2.0f;
		this.bezierControlPoint.x = midX - (cornerY - midY)
				* (cornerY - midY) / (cornerX - midX);
		this.bezierControlPoint.y = cornerY;
		this.bezierControlPoint2.x = cornerX;
		this.bezierControlPoint2.y = midY - (cornerX - midX)
				* (cornerX - midX) / (cornerY - midY);
		this.bezierStartPoint.x = bezierControlPoint.x
				- (cornerX - bezierControlPoint.x) / 2.0f;
		this.bezierStartPoint.y = cornerY;
		// When the fold would start outside the view, the touch point is pulled toward the corner
		// so the start lands back on the edge, and the points are recomputed.
		if(touchPoint.x > 0 && touchPoint.x < viewWidth) {
			if(bezierStartPoint.x < 0 || bezierStartPoint.x > viewWidth) {
				if(bezierStartPoint.x < 0) {
					// A negative start x is mirrored to viewWidth - x before it is used as the
					// scale divisor.
					bezierStartPoint.x = viewWidth - bezierStartPoint.x;
				}
				float touchDistanceX = Math.abs(cornerX - touchPoint.x);
				float scaledDistanceX = viewWidth * touchDistanceX / bezierStartPoint.x;
				touchPoint.x = Math.abs(cornerX - scaledDistanceX);

				// The y distance is scaled by the same ratio as the x distance, so the touch point
				// moves along its original line toward the corner.
				float scaledDistanceY = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / touchDistanceX;
				touchPoint.y = Math.abs(cornerY - scaledDistanceY);

				midX = (touchPoint.x + cornerX) / 2.0f;
				midY = (touchPoint.y + cornerY) / 2.0f;
				bezierControlPoint.x = midX - (cornerY - midY)
						* (cornerY - midY) / (cornerX - midX);
				bezierControlPoint.y = cornerY;

				bezierControlPoint2.x = cornerX;
				bezierControlPoint2.y = midY - (cornerX - midX)
						* (cornerX - midX) / (cornerY - midY);

				bezierStartPoint.x = bezierControlPoint.x
						- (cornerX - bezierControlPoint.x) / 2.0f;
			}
		}
		this.cornerPoint2.x = cornerX;
		this.cornerPoint2.y = bezierControlPoint2.y
				- (cornerY - bezierControlPoint2.y) / 2.0f;
		// A quarter of this distance later sets the shadow width.
		this.touchDistance = (float) Math.hypot((touchPoint.x - cornerX), (touchPoint.y - cornerY)); // 求两点距离公式
		// Each intersection is where the line from the touch point through a control point meets
		// the chord from bezierStartPoint to cornerPoint2.
		this.intersectionPoint1 = getCrossPoint(touchPoint,
				bezierControlPoint, bezierStartPoint, cornerPoint2);
		this.intersectionPoint2 = getCrossPoint(touchPoint,
				bezierControlPoint2, bezierStartPoint, cornerPoint2);
		// (P0 + 2*P1 + P2) / 4 is the value of the quadratic Bezier at t = 0.5, so each vertex is
		// the midpoint of its curve.
		this.bezierVertexPoint.x = (this.bezierStartPoint.x
				+ 2 * this.bezierControlPoint.x + this.intersectionPoint1.x) / 4;
		this.bezierVertexPoint.y = (2 * this.bezierControlPoint.y
				+ this.bezierStartPoint.y + this.intersectionPoint1.y) / 4;
		this.bezierVertexPoint2.x = (this.cornerPoint2.x
				+ 2 * this.bezierControlPoint2.x + this.intersectionPoint2.x) / 4;
		this.bezierVertexPoint2.y = (2 * this.bezierControlPoint2.y
				+ this.cornerPoint2.y + this.intersectionPoint2.y) / 4;
	}

	/**
	 * The rebuilt foldPath outlines the area uncovered by lifting the corner. onDraw passes that
	 * same path as completePath, so it must be rebuilt before the clip. drawFoldedPage relies on
	 * it afterwards.
	 */
	private void drawCurrentPage(Canvas canvas, Bitmap bitmap, Path completePath) {
		this.foldPath.reset();
		this.foldPath.moveTo(this.bezierStartPoint.x, this.bezierStartPoint.y);
		this.foldPath.quadTo(this.bezierControlPoint.x, this.bezierControlPoint.y,
				this.intersectionPoint1.x, this.intersectionPoint1.y); // 二阶贝塞尔曲线函数定义，起始点，控制点，终于点
		this.foldPath.lineTo(this.touchPoint.x, this.touchPoint.y);
		this.foldPath.lineTo(this.intersectionPoint2.x,
				this.intersectionPoint2.y);
		this.foldPath.quadTo(this.bezierControlPoint2.x,
				this.bezierControlPoint2.y, this.cornerPoint2.x,
				this.cornerPoint2.y);
		this.foldPath.lineTo(cornerX, cornerY);
		this.foldPath.close();

		canvas.save();
		// 只在拖拽区以外绘制当前页
		canvas.clipPath(completePath, Region.Op.XOR);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	/**
	 * The next page shows inside the intersection of foldPath with shadowPath. The canvas is then
	 * rotated by the fold angle around bezierStartPoint to draw a gradient strip touchDistance/4
	 * wide. Example: touch (400,700) at corner (480,800) gives touchDistance about 128, so a
	 * non-diagonal corner spans x 294 to 326.
	 */
	private void drawFoldedPage(Canvas canvas, Bitmap bitmap) {
		this.shadowPath.reset();
		this.shadowPath.moveTo(this.bezierStartPoint.x, this.bezierStartPoint.y);
		this.shadowPath.lineTo(this.bezierVertexPoint.x, this.bezierVertexPoint.y);
		this.shadowPath.lineTo(this.bezierVertexPoint2.x,
				this.bezierVertexPoint2.y);
		this.shadowPath.lineTo(this.cornerPoint2.x,
				this.cornerPoint2.y);
		this.shadowPath.lineTo(this.cornerX, this.cornerY);
		this.shadowPath.close();
		this.angle = (float) Math
				.toDegrees(Math.atan2(this.bezierControlPoint.x - cornerX,
						this.bezierControlPoint2.y - cornerY)); // 拖动角度

		GradientDrawable shadow;
		int left;
		int right;
		if(this.diagonalCorner) {
			left = (int) this.bezierStartPoint.x;
			right = (int) (this.bezierStartPoint.x + this.touchDistance / 4);
			shadow = this.shadowLeftToRight;
		} else {
			left = (int) (this.bezierStartPoint.x - this.touchDistance / 4);
			right = (int) this.bezierStartPoint.x;
			shadow = this.shadowRightToLeft;
		}
		canvas.save();
		canvas.clipPath(this.foldPath);
		canvas.clipPath(this.shadowPath, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmap, 0, 0, null);

		canvas.rotate(this.angle, this.bezierStartPoint.x,
				this.bezierStartPoint.y);
		shadow.setBounds(left, (int) this.bezierStartPoint.y, right,
				(int) (this.diagonal + this.bezierStartPoint.y));
		shadow.draw(canvas);
		canvas.restore();
	}

	/**
	 * Passing the same object twice gives a flat page, and two different objects turn on the curl.
	 */
	public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		this.currentBitmap = bitmap1;
		this.nextBitmap = bitmap2;
	}

	protected void onDraw(Canvas canvas) {
		if(this.currentBitmap != this.nextBitmap) {
			this.calcPoints();
			drawCurrentPage(canvas, currentBitmap, foldPath);
			drawFoldedPage(canvas, nextBitmap);
		} else {
			canvas.drawBitmap(this.currentBitmap, 0, 0, this.paint);
		}
	}

	private void initShadows() {
		int[] color1 = { 0x00333333, 0xB0333333 };
		this.pageShadowRightToLeft = new GradientDrawable(
				Orientation.RIGHT_LEFT, color1);
		this.pageShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.pageShadowLeftToRight = new GradientDrawable(
				Orientation.LEFT_RIGHT, color1);
		this.pageShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.shadowColors = new int[] { 0xff111111, 0x00111111 };
		this.shadowRightToLeft = new GradientDrawable(Orientation.RIGHT_LEFT,
				this.shadowColors);
		this.shadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.shadowLeftToRight = new GradientDrawable(Orientation.LEFT_RIGHT,
				this.shadowColors);
		this.shadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.foldColors = new int[] { 0x80111111, 0x00111111 };
		this.foldShadowLeftRight = new GradientDrawable(Orientation.LEFT_RIGHT,
				this.foldColors);
		this.foldShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.foldShadowRightLeft = new GradientDrawable(Orientation.RIGHT_LEFT,
				this.foldColors);
		this.foldShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.foldShadowTopDown = new GradientDrawable(Orientation.TOP_BOTTOM,
				this.foldColors);
		this.foldShadowTopDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.foldShadowBottomUp = new GradientDrawable(Orientation.BOTTOM_TOP,
				this.foldColors);
		this.foldShadowBottomUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * While the Scroller runs, each draw copies its position into touchPoint and invalidates
	 * again, which keeps the frames coming until it finishes.
	 */
	public void computeScroll() {
		super.computeScroll();
		if(scroller.computeScrollOffset()) {
			float x = scroller.getCurrX();
			float y = scroller.getCurrY();
			touchPoint.x = x;
			touchPoint.y = y;
			postInvalidate();
		}
	}

	/**
	 * The argument is the scroll duration in milliseconds. A right corner drives x to -viewWidth,
	 * and a left corner drives it to 2*viewWidth. Example: touch x 300 on 480 wide gives dx -780.
	 * Ending y one pixel from the corner's edge keeps cornerY - midY from being zero.
	 */
	private void startAnimation(int delayMillis) {
		int dx, dy;
		// dx 水平方向滑动的距离，负值会使滚动向左滚动
		// dy 垂直方向滑动的距离，负值会使滚动向上滚动
		if(cornerX > 0) {
			dx = (int) -(viewWidth + touchPoint.x);
		} else {
			dx = (int) (viewWidth - touchPoint.x + viewWidth);
		}
		if(cornerY > 0) {
			dy = (int) (viewHeight - touchPoint.y) - 1; // 防止触摸点y最终变为viewHeight
		} else {
			// A top corner ends at y = 1.
			dy = (int) (1 - touchPoint.y);
		}
		System.out.println("dx:" + dx + "->dy:" + dy + "->touch x:"
				+ (int) touchPoint.x + "->touch y:" + (int) touchPoint.y);
		scroller.startScroll((int)touchPoint.x, (int)touchPoint.y, dx, dy, delayMillis);
	}

	/**
	 * Keeps the corner from the last setCornerByTouch, and ends where startAnimation does for a
	 * top right corner.
	 */
	public void startAnimateLeft(int delayMillis, int startX, int targetY) {
		// The touch point jumps to the given start and is redrawn first. Example from autoFlip on
		// 480 wide with 40 px for 20 dip: x starts at 400 and dx is -880.
		touchPoint.x = startX;
		touchPoint.y = targetY;
		postInvalidate();

		int dx = (int) -(viewWidth + touchPoint.x);
		int dy = (int) (1 - touchPoint.y); // 防止触摸点y最终变为0
		scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy, delayMillis);
	}

	public void startAnimateRight(int delayMillis, int startX, int startY) {
		touchPoint.x = startX;
		touchPoint.y = startY;
		postInvalidate();

		// Ends at (viewWidth, viewHeight). Example: starting x 300 on 480 wide gives dx 180.
		int dx = (int) (viewWidth - touchPoint.x);
		int dy = (int) (viewHeight - touchPoint.y);
		scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy, delayMillis);
	}

	/**
	 * touchPoint keeps its last applied value, because after the abort computeScroll no longer
	 * sees an unfinished scroll.
	 */
	public void abortScroll() {
		if(!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	public boolean isCornerLeft() {
		// cornerX is 0 only for left corners, so this is false before the first setCornerByTouch.
		return cornerX > 0 ? false : true;
	}
}
