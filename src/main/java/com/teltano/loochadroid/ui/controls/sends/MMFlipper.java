/*
 * Builds a vertical emoji picker the first time ensureBuilt or refreshPages is called. The picker
 * is a ViewPager of 5-column grids holding up to 15 faces each, with a blank page at both ends,
 * and a row of indicator dots below it. Cells ask the overridable getEmoDrawable, getEmoName and
 * getEmoTotalCount for faces by a global index (page group * 15 + cell). A tap passes that index
 * to sendEmo, which hands a FaceObject to the registered OnFaceSelectedListener. A long press
 * shows a preview popup above the cell, and the popup is dismissed on release or cancel.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.FixedSpeedScroller;
import com.teltano.loochadroid.ui.dialog.DialogFaceGroupSelection;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.EmojiSpanParser;

import java.lang.reflect.Field;

public class MMFlipper extends LinearLayout{
	private ViewPager viewPager;
	private EmoPagerAdapter pagerAdapter;
	private LinearLayout pageIndicators;
	/**
	 * Index of the indicator dot currently marked selected, counted over grid pages only, so pager
	 * page p maps to dot p - 1 because of the leading blank page.
	 */
	private int selectedIndex = 0;

	private View emoPopView;
	private ImageView emoPopImage;
	private TextView emoPopText;
	private PopupWindow popupWindow;
	private FixedSpeedScroller scroller;
	/**
	 * Set at the start of buildLayout so the views are built once; after that, refreshPages only
	 * updates the adapter and the dots.
	 */
	private boolean initialized = false;
	/**
	 * Read by MMFlipperExtension.startObserving to decide whether to observe and load props, so it
	 * must be set before that call.
	 */
	protected boolean needProps = false;

	public MMFlipper(Context context) {
		super(context);
	}

	public MMFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MMFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNeedProps(boolean b) {
		this.needProps = b;
	}

	public void startObserving() {
	}

	/**
	 * Lazy entry point; once the layout exists, further calls do nothing.
	 */
	public void ensureBuilt() {
		if (!initialized) {
			buildLayout();
		}
	}

	public void stopObserving() {
	}

	public void release() {
	}

	private void buildLayout() {
		initialized = true;
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.bg_emo));

		//1.计算页数,每页15个表情
		int group = (int) Math.ceil((getEmoTotalCount() * 1.0) / 15);
		int pageIndicatorsSize = getResources().getDimensionPixelSize(R.dimen.gridview_space);

		//2.初始化翻页控件
		viewPager = new ViewPager(getContext());
		// The adapter gets one page per group of 15 faces plus two blank pages: with 32 faces,
		// group = ceil(32 / 15) = 3, so the pager has 5 pages; with 0 faces it has only the 2
		// blank pages.
		pagerAdapter = new EmoPagerAdapter(group);
		viewPager.setAdapter(pagerAdapter);

		LayoutParams viewPagerParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pager height comes from a fixed dimension rather than from its content, and the top
		// margin reuses the grid spacing.
		viewPagerParam.height = getResources().getDimensionPixelSize(R.dimen.mmflipper_height);
		viewPagerParam.topMargin = pageIndicatorsSize;
		addView(viewPager, viewPagerParam);
		//通过反射替换ViewPager内部的滚动器
		try {
			// Replaces ViewPager's private mScroller field so page changes animate through
			// FixedSpeedScroller with an overshoot; if the field lookup or assignment throws, the
			// exception is printed and the pager keeps its own scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			scroller = new FixedSpeedScroller(viewPager.getContext(), new OvershootInterpolator());
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//3.初始化分组索引
		pageIndicators = new LinearLayout(getContext());
		pageIndicators.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < group; ++i) {
			ImageView imageView = new ImageView(getContext());
			// Left and bottom padding of half the spacing separates adjacent dots; every dot
			// starts unselected.
			imageView.setPadding(pageIndicatorsSize / 2, 0, 0, pageIndicatorsSize / 2);
			imageView.setImageResource(R.drawable.face_group_unselected);
			pageIndicators.addView(imageView);
		}
		LayoutParams pageParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pageParam.topMargin = (int) (pageIndicatorsSize * 1.6);
		pageParam.bottomMargin = (int) (pageIndicatorsSize * 1.6);
		addView(pageIndicators, pageParam);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//首尾的空白页自动弹回相邻的表情页
				if (position == 0) {
					// The leading blank page never stays selected: the pager bounces forward to
					// page 1, the first grid page.
					viewPager.setCurrentItem(position + 1, true);
				} else if (position == viewPager.getAdapter().getCount() - 1) {
					// Likewise, the trailing blank page bounces back to the last grid page.
					viewPager.setCurrentItem(position - 1, true);
				} else {
					// getChildAt returns null when selectedIndex is beyond the current dots, for
					// example after refreshPages shrank the page count; the catch keeps that from
					// stopping page selection.
					try {
						((ImageView) pageIndicators.getChildAt(selectedIndex)).setImageResource(R.drawable.face_group_unselected);
						selectedIndex = position - 1;
						((ImageView) pageIndicators.getChildAt(selectedIndex)).setImageResource(R.drawable.face_group_selected);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// Opens on page 1, the first grid page, so the leading blank page is skipped.
		viewPager.setCurrentItem(1);
	}

	/**
	 * Recomputes the page count from the current getEmoTotalCount and recreates every dot
	 * unselected; if the layout was never built, it builds it instead.
	 */
	protected void refreshPages() {
		if (!initialized) {
			buildLayout();
		} else {
			AppLogger.debug("MMFlipper", "reArraygePage");
			int totolEmo = getEmoTotalCount();
			// Same ceiling as in buildLayout: 31 faces give 3 grid pages, the last holding 1 face.
			int cnt = (int) Math.ceil(totolEmo * 1.0 / 15);

			int pageIndicatorsSize = getResources().getDimensionPixelSize(R.dimen.gridview_space);
			pagerAdapter.setPageCount(cnt);
			// The overridden notifyDataSetChanged drops every cached page, so all pages are
			// rebuilt with the new counts.
			pagerAdapter.notifyDataSetChanged();

			pageIndicators.removeAllViews();

			for (int i = 0; i < cnt; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setPadding(pageIndicatorsSize / 2, 0, 0, pageIndicatorsSize / 2);
				imageView.setImageResource(R.drawable.face_group_unselected);
				pageIndicators.addView(imageView);
			}
		}
	}

	/**
	 * Receiver of tapped faces; while it is null, dispatchFace drops them.
	 */
	private DialogFaceGroupSelection.OnFaceSelectedListener emoSelectedListener;

	public void setEmoSelectedListener(DialogFaceGroupSelection.OnFaceSelectedListener emoSelectedListener) {
		this.emoSelectedListener = emoSelectedListener;
	}

	/**
	 * Supplies one page's cells, covering the global face indexes start to start + count - 1; item
	 * ids are those global indexes, so the handlers act on the whole face list.
	 */
	private class EmoGridAdapter extends BaseAdapter {
		private int start;
		private int count;
		private int emoItemHeight;

		public EmoGridAdapter(int start, int count) {
			this.start = start;
			this.count = count;
			emoItemHeight = getResources().getDimensionPixelSize(R.dimen.emo_item_height);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Can be null when getEmoDrawable finds no face for the index.
			return getEmoDrawable(start + position);
		}

		@Override
		public long getItemId(int position) {
			return (start + position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			FrameLayout itemView = null;
			// A cell is built once and then recycled: the outer view's tag holds its ImageView,
			// and the ImageView's keyed tag holds the face index.
			if (null == convertView) {
				itemView = new FrameLayout(getContext());
				AbsListView.LayoutParams abLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				itemView.setLayoutParams(abLayoutParams);

				itemView.setPadding(1, 1, 1, 1);
				itemView.setBackgroundColor(getResources().getColor(R.color.bg_emo_grid));

				imageView = new ImageView(getContext());
				int emoItemPadding = getResources().getDimensionPixelSize(R.dimen.gridview_space);
				imageView.setPadding(emoItemPadding, emoItemPadding, emoItemPadding, emoItemPadding);
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setBackgroundResource(R.drawable.smiley_item_bg);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index was stored from getItemId, which returns a long, so it unboxes
						// as Long.
						long index = (Long) v.getTag(R.id.id_tag_index);
						sendEmo((int) index);
					}
				});
				imageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						long index = (Long) v.getTag(R.id.id_tag_index);
						showEmoPopup(v, (int) index);
						// Consuming the long click stops the click on release; ACTION_UP still
						// reaches the touch listener that dismisses the popup.
						return true;
					}
				});
				imageView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the event unconsumed, so the click and long-click
						// handlers still see it.
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							long index = (Long) v.getTag(R.id.id_tag_index);
							dismissPopup((int) index);
						}
						return false;
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, emoItemHeight);
				params.gravity = Gravity.CENTER;
				itemView.addView(imageView, params);

				convertView = itemView;
				convertView.setTag(imageView);
			} else {
				itemView = (FrameLayout) convertView;
				imageView = (ImageView) convertView.getTag();
			}
			// Rebinds the index and image on every call because a recycled cell may have shown a
			// different face.
			imageView.setTag(R.id.id_tag_index, getItemId(position));
			imageView.setImageDrawable((Drawable) getItem(position));

			return itemView;
		}
	}

	/**
	 * Pager pages are cached in pageViews by pager position and re-added from that cache whenever
	 * the pager instantiates them again.
	 */
	private class EmoPagerAdapter extends PagerAdapter {

		private int pageCount;
		private boolean refreshing = false;
		private SparseArray<View> pageViews;
		private int totalCount;

		private EmoPagerAdapter(int pageCount) {
			this.pageViews = new SparseArray<View>();
			this.totalCount = getEmoTotalCount();
			this.pageCount = pageCount;
		}

		//首尾各多一个空白页
		@Override
		public int getCount() {
			return pageCount + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (pageViews.get(position) == null)
				createPage(position);
			// The cached view is added to the container and also returned as the key that
			// isViewFromObject compares against.
			container.addView(pageViews.get(position), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Outside a refresh, destroyed pages stay in the cache for reuse; during a refresh
			// they are removed from it.
			if (refreshing) {
				pageViews.remove(position);
			}
		}

		private View createPage(int position) {
			if (position == 0 || position == getCount() - 1)
				return createTextPage(position);
			// Pager position 1 becomes grid group 0, because position 0 is the blank page.
			return createGridPage(position - 1, position);
		}

		private GridView createGridPage(int group, int position) {
			//gird从0开始
			int start = (group == 0) ? 0 : group * 15;
			int emoCount = 15;
			// Only the last group can be partial: 32 faces leave 32 % 15 = 2 cells, while 30 faces
			// give a full 15.
			if (group == pageCount - 1) {
				emoCount = totalCount % 15 == 0 ? 15 : totalCount % 15;
			}
			GridView gridView = new GridView(getContext());
			// Five columns make a full page 5 by 3.
			gridView.setNumColumns(5);
			gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			gridView.setPadding(getResources().getDimensionPixelSize(R.dimen.gridview_space), 0, 0, 0);
			gridView.setCacheColorHint(0);
			gridView.setAdapter(new EmoGridAdapter(start, emoCount));
			gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
			gridView.setFocusable(true);

			pageViews.put(position, gridView);
			return gridView;
		}

		private View createTextPage(int position) {
			TextView textView = new TextView(getContext());
			// Blank end pages are empty TextViews that exist only to be bounced off.
			textView.setWidth(20);
			pageViews.put(position, textView);
			return textView;
		}

		/**
		 * Re-reads the total so the last page's size matches; the caller passes the matching
		 * ceiling of total / 15.
		 */
		public void setPageCount(int pageCount) {
			this.totalCount = getEmoTotalCount();
			this.pageCount = pageCount;
		}

		@Override
		public void notifyDataSetChanged() {
			// The flag is only true for the duration of the super call. During that window
			// getItemPosition returns POSITION_NONE; the cached views, detached ones included, are dropped.
			refreshing = true;
			pageViews.clear();
			super.notifyDataSetChanged();
			refreshing = false;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-instantiate every page during the
			// refresh.
			return refreshing ? POSITION_NONE : super.getItemPosition(object);
		}
	}

	protected void dispatchFace(FaceObject face) {
		if (null != emoSelectedListener) {
			emoSelectedListener.onFaceSelected(face);
		}
	}

	/**
	 * Returns true only when a drawable exists for the index; the name may still be null.
	 */
	protected boolean sendEmo(int index) {
		try {
			String emoName = getEmoName(index);
			Drawable emoDrawable = getEmoDrawable(index);
			if (null != emoDrawable) {
				dispatchFace(new FaceObject(emoName, emoDrawable));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * measure(0, 0) passes unspecified specs, so the popup reports its natural size. x centers it
	 * on the anchor (anchor 100 wide, popup 60 wide gives x = 20), and y moves it from below the
	 * anchor to above it (anchor 80 high, popup 70 high gives y = -150). A null name throws in
	 * replace and is caught, so no popup appears.
	 */
	protected void showEmoPopup(View anchor, int index) {
		try {
			String emoName = getEmoName(index);
			Drawable emoDrawable = getEmoDrawable(index);
			View popView = getEmoPopView();
			emoPopImage.setImageDrawable(emoDrawable);
			emoPopText.setText(emoName.replace(":", ""));
			popView.measure(0, 0);
			int x = (anchor.getWidth() - popView.getMeasuredWidth()) / 2;
			int y = -anchor.getHeight() - popView.getMeasuredHeight();
			getPopupWindow(popView).showAsDropDown(anchor, x, y);
			getPopupWindow(popView).update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is one shared popup, so any cell's release dismisses it whatever index is passed.
	 */
	private void dismissPopup(int index) {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Out-of-range indexes return null rather than throwing.
	 */
	protected Drawable getEmoDrawable(int index) {
		if (index >= 0 && index < EmojiSpanParser.getFaceResIds(getContext()).length) {
			return getResources().getDrawable(EmojiSpanParser.getFaceResIds(getContext())[index]);
		}
		return null;
	}

	protected int getEmoTotalCount() {
		return EmojiSpanParser.getFaceResIds(getContext()).length;
	}

	protected String getEmoName(int index) {
		if (index >= 0 && index < EmojiSpanParser.getFaceNames(getContext()).length) {
			return EmojiSpanParser.getFaceNames(getContext())[index];
		}
		return null;
	}

	/**
	 * Inflated once; this is also where emoPopImage and emoPopText are assigned, so it must run
	 * before they are used.
	 */
	private View getEmoPopView() {
		if (null == emoPopView) {
			emoPopView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_emo_pop, null);
			emoPopImage = (ImageView) emoPopView.findViewById(R.id.id_campus_emo_pop);
			emoPopText = (TextView) emoPopView.findViewById(R.id.id_campus_emo_pop_parse);
		}
		return emoPopView;
	}

	/**
	 * Created once around the first view passed in, and later calls ignore v; animation style 0
	 * shows and hides the popup without animation.
	 */
	private PopupWindow getPopupWindow(View v) {
		if (null == popupWindow) {
			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(0);
		}
		return popupWindow;
	}

}
