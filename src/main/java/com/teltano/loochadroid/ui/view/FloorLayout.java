/*
 * Draws a list item as one card in a stack of indented cards, with nine-patch card backgrounds
 * behind its children and a touch highlight. setFloorCount turns the item's position and the group
 * size into counts of top, middle and bottom cards and derives padding insets from them. onDraw
 * paints the cards from the same counts. Touches reach a GestureDetector after the children have
 * seen them, and its callbacks go to updateHighlight, which sets or clears the highlight flag.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

/**
 * 楼层样式的Item布局
 * 实现点击高亮效果
 */
public class FloorLayout extends RelativeLayout {

	private int lineColor;
	private int highlightColor;
	private Rect highlightRect;
	private Rect paddingRect;
	private Paint paint;
	private boolean highlighted;
	private int itemPadding;
	private float dividerHeight;
	private FloorInfo floorInfo;

	private NinePatchDrawable topDrawable;
	private NinePatchDrawable centerDrawable;
	private NinePatchDrawable bottomDrawable;

	private boolean hasFloors = false;

	public FloorLayout(Context context) {
		super(context);
		initViews();
	}

	public FloorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FloorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// A ViewGroup normally skips onDraw; this enables it so the cards and highlight get
		// painted.
		setWillNotDraw(false);

		Resources resources = getContext().getResources();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		lineColor = Color.parseColor("#dcdcdc");
		highlightColor = resources.getColor(R.color.ui_touch_black);
		highlightRect = new Rect();
		// Holds the padding the layout set, as left, top, right and bottom. setFloorCount always
		// adds its insets to these base values, so repeated calls do not pile up.
		paddingRect = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());

		topDrawable = (NinePatchDrawable) resources
				.getDrawable(R.drawable.bg_floor_top);
		centerDrawable = (NinePatchDrawable) resources
				.getDrawable(R.drawable.bg_floor_center);
		bottomDrawable = (NinePatchDrawable) resources
				.getDrawable(R.drawable.bg_floor_bottom);

		itemPadding = resources.getDimensionPixelSize(R.dimen.floor_view_padding);
		dividerHeight = resources.getDimension(R.dimen.floor_view_divider);

		floorInfo = new FloorInfo();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		// With long press disabled, onLongPress below is never reached from this detector.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Counts of top, middle and bottom cards for one item; all zero means no card look.
	 */
	private static class FloorInfo {
		int topCount;
		int middleCount;
		int bottomCount;
	}

	/**
	 * 设置当前View所处的层级
	 */
	public void setFloorCount(int floorIndex, int floorCount) {
		// Takes a 1-based index no larger than the count; 0, a negative index or one past the end
		// removes the card look and restores the base padding. At most 4 layers are counted.
		if (floorIndex > 0 && floorCount >= floorIndex) {
			this.hasFloors = true;
			int areaBottom = floorCount;
			int topOffset = areaBottom - floorIndex;
			int viewCount = Math.min(4, areaBottom);
			int bottomOffset = viewCount - floorIndex;
			// Floor 1 of 3 gives viewCount 3 and bottomOffset 2, so topCount 3, middleCount 3,
			// bottomCount 1. Floor 2 of 3 gives 0, 2, 1 (topOffset is 1), and floor 3 of 3 gives
			// 0, 1, 1.
			floorInfo.topCount = floorIndex == 1 ? viewCount : 0;
			floorInfo.middleCount = floorIndex == areaBottom ? 1
					: bottomOffset < 1 ? 2 : bottomOffset + 1;
			floorInfo.bottomCount = floorIndex == areaBottom || topOffset == 1
					|| bottomOffset > 1 ? 1 : 0;

			int right = 0, left = 0, bottom = 0;
			// Each layer beyond the first adds itemPadding: the middle count sets the left and
			// right inset, the top count the top inset, the bottom count the bottom inset. Floor 1
			// of 3 gets 2 * itemPadding on left, right and top.
			if (floorInfo.middleCount > 1)
				right = (floorInfo.middleCount - 1) * this.itemPadding;
			else
				right = 0;
			if (floorInfo.topCount > 1)
				left = (floorInfo.topCount - 1) * this.itemPadding;
			else
				left = 0;
			if (floorInfo.bottomCount > 1)
				bottom = (floorInfo.bottomCount - 1) * itemPadding;
			else
				bottom = 0;

			// The same insets are kept, so the overlay in onDraw covers only the area inside the
			// cards.
			highlightRect.set(right, left, right, bottom);
			setPadding(paddingRect.left + right, paddingRect.top + left,
					paddingRect.right + right, paddingRect.bottom + bottom);
			invalidate();
		} else {
			this.hasFloors = false;
			highlightRect = new Rect();
			floorInfo = new FloorInfo();
			setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
					paddingRect.bottom);
			invalidate();
		}
	}

	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			updateHighlight(null, false, true);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			updateHighlight(e, true, false);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			updateHighlight(null, false, true);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			updateHighlight(null, false, true);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Whether disabled is passed depends on whether the release came within the tap
			// timeout of the down event.
			int timeout = ViewConfiguration.getTapTimeout();
			if (e.getEventTime() - e.getDownTime() < timeout)
				updateHighlight(e, false, true);
			else
				updateHighlight(e, true, true);
			return true;
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first. The detector sees every event except a cancel, which
		// clears the highlight through onScroll with null events.
		boolean dispatch = super.dispatchTouchEvent(ev);
		if (ev.getAction() != MotionEvent.ACTION_CANCEL)
			dispatch |= this.gestureDetector.onTouchEvent(ev);
		else {
			gestureListener.onScroll(null, null, 0, 0);
		}
		return dispatch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hasFloors) {
			topDrawable.getIntrinsicHeight();
			int bottomHeight = bottomDrawable.getIntrinsicHeight();
			// Middle cards span the full height, except that a single middle card (last floor)
			// stops above the bottom card's intrinsic height.
			int centerHeight = (floorInfo.middleCount != 1 ? getMeasuredHeight()
					: getMeasuredHeight() - bottomHeight) - 0;
			centerHeight += 0;
			// On the first floor, topCount top cards are drawn, each indented one more itemPadding
			// on left, top and right; the last ends at half height, where the bottom card starts.
			if (floorInfo.topCount > 0) {
				for (int i = 0; i < floorInfo.topCount; i++) {
					int indent = i * itemPadding;
					int height = i == floorInfo.topCount - 1
							&& floorInfo.topCount > 0 ? getMeasuredHeight() / 2
							: getMeasuredHeight();
					topDrawable.setBounds(indent, indent, getMeasuredWidth()
							- indent, height);
					topDrawable.draw(canvas);
				}
			} else {
				// On other floors, middle cards are drawn, one fewer when a bottom card follows,
				// each indented by i * itemPadding on both sides; floor 2 of 3 draws a single
				// unindented centre card.
				int count = floorInfo.bottomCount > 0 ? floorInfo.middleCount - 1
						: floorInfo.middleCount;
				for (int i = 0; centerHeight > 0 && i < count; i++) {
					int indent = itemPadding * i;
					centerDrawable.setBounds(indent, 0, getMeasuredWidth()
							- indent, centerHeight);
					centerDrawable.draw(canvas);
				}
			}

			// The bottom card is indented to the innermost middle layer. Without one, a divider
			// line in lineColor is drawn, inset by itemPadding on each side.
			if (floorInfo.bottomCount > 0) {
				int indent = (floorInfo.middleCount - 1) * itemPadding;
				int top = floorInfo.topCount > 0 ? getMeasuredHeight() / 2 : 0;
				bottomDrawable.setBounds(indent, top,
						getMeasuredWidth() - indent, getMeasuredHeight());
				bottomDrawable.draw(canvas);
			} else {
				paint.setColor(lineColor);
				paint.setStrokeWidth(1);
				canvas.drawLine(itemPadding, getMeasuredHeight() - dividerHeight,
						getMeasuredWidth() - itemPadding, getMeasuredHeight(),
						paint);
			}
		}

		// The framework draws children after onDraw, so the highlight painted here sits above the
		// card backgrounds but below the child views.
		super.onDraw(canvas);
		if (highlighted && highlightRect != null) {
			paint.setColor(highlightColor);
			canvas.drawRect(highlightRect.left, highlightRect.top,
					getMeasuredWidth() - highlightRect.right,
					getMeasuredHeight() - highlightRect.bottom, paint);
		}
	}

	/**
	 * A down event with disabled true sets the flag and redraws. Any call with includeChildren
	 * clears the flag and schedules a redraw after the tap timeout, so the overlay lasts at most
	 * until that redraw.
	 */
	private void updateHighlight(MotionEvent motionEvent, boolean disabled,
			boolean includeChildren) {
		if (motionEvent != null && disabled) {
			highlighted = true;
			postInvalidate();
		}
		if (!disabled && !highlighted) {
			highlighted = false;
			postInvalidate();
		}
		if (includeChildren) {
			highlighted = false;
			postInvalidateDelayed(ViewConfiguration.getTapTimeout());
		}
	}
}
