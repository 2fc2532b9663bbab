/*
 * Shows a page-curling advertisement carousel. It owns two full-size bitmaps with canvases, has
 * the pager draw the current and next advertisement into them, and hands both to a PageCurlView
 * that draws the curl between them. A touch stops the timer, picks a corner, and then starts a
 * turn, opens the current advertisement on a tap, or rolls the page back. UP or CANCEL restarts
 * auto play. A scheduled executor posts message 100 every five seconds to a Handler, which calls
 * autoFlip and updates the number view.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.view.AdvertiseSelectView.AdvertiseFilter;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdvertiseFlipView {
	/**
	 * The timer starts inside init, so the first tick comes 1500 ms after construction, and the
	 * Handler uses pagerNumberView without a null check. Call setPagerNumberView before then.
	 */
	public AdvertiseFlipView(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		init();
	}

	public void setPagerNumberView(PagerNumberView pagerNumberView) {
		this.pagerNumberView = pagerNumberView;
	}

	/**
	 * When the curl view is given frontBitmap for both pages, whatever is drawn on this canvas is
	 * what the view shows flat.
	 */
	public Canvas getFrontCanvas() {
		return frontCanvas;
	}

	/* 视图宽度 */
	public int width;
	/* 视图高度 */
	public int height;

	public Context context;
	/* 广告前页 */
	private Bitmap frontBitmap;
	/* 广告后页 */
	private Bitmap backBitmap;
	/* 广告前画布 */
	public Canvas frontCanvas;
	/* 广告后画布 */
	public Canvas backCanvas;
	/* 广告循环区域 */
	public PageCurlView pageNumberViewHolder;
	/* 广告页管理器 */
	private AdvertisePager pager;
	/* 广告标号显示管理器 */
	private PagerNumberView pagerNumberView;
	private AdvertiseFilter clickInterceptor;

	/**
	 * A movement smaller than this many pixels on both axes between DOWN and UP counts as a tap.
	 */
	private int touchSlop;

	/**
	 * The curl view starts with the same bitmap as both pages, which makes it draw that bitmap
	 * flat with no curl.
	 */
	public void init() {
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		pager = new AdvertisePager(this, context, width, height);
		frontBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		backBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontBitmap);
		backCanvas = new Canvas(backBitmap);
		pageNumberViewHolder = new PageCurlView(context, width, height);
		pageNumberViewHolder.setBitmaps(frontBitmap, frontBitmap);
		pageNumberViewHolder.setBackgroundColor(0xffffffff);
		pageNumberViewHolder.setOnTouchListener(new View.OnTouchListener() {
			// These flags are reset on every DOWN. turning means a right corner was grabbed and
			// the pager has already advanced. atEdge means a left corner was grabbed and the page
			// was not moved.
			private boolean turning = false;
			private boolean atEdge = false;
			private int downX;
			private int downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are not claimed while no advertisements are loaded.
				if (pager.getCount() > 0 && v == pageNumberViewHolder) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Any touch stops auto play. It restarts when UP or CANCEL arrives
						// below.
						stopAutoPlay();
						turning = false;
						atEdge = false;
						downX = (int) event.getX();
						downY = (int) event.getY();
						if(event.getY() > height) {
							return false;
						}
						pageNumberViewHolder.abortScroll();
						pageNumberViewHolder.setCornerByTouch(event.getX(), event.getY());
						// Example: at index 2 of 5, a DOWN on the right half draws page 2 into
						// front, advances to 3, and draws 3 into back.
						pager.drawPage(frontCanvas);
						if (!pageNumberViewHolder.isCornerLeft()) {
							pager.moveToNext();
							pager.drawPage(backCanvas);
							turning = true;
						} else {
							atEdge = true;
						}
						// Giving the view two different bitmaps switches it into curl drawing for
						// this gesture.
						pageNumberViewHolder.setBitmaps(frontBitmap, backBitmap);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						startAutoPlay();
						if(atEdge) {
							// On a left corner the pager never moved, so a tap opens the page that
							// is showing.
							if(Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
								handleAdvertiseClick(pager.getCurrentAdvertise());
							}
							return false;
						}
						// A tap on a right corner undoes the advance made on DOWN, restores the
						// flat front page, and then opens it. Example with slop 16: DOWN at
						// (300,100) and UP at (305,108) is a tap.
						if(Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
							pager.moveToPrevious();
							pageNumberViewHolder.setBitmaps(frontBitmap, frontBitmap);
							pageNumberViewHolder.invalidate();
							handleAdvertiseClick(pager.getCurrentAdvertise());
							return false;
						}
						// Releasing below the start point and not to its left cancels the turn.
						// The pager moves back and the view gets equal bitmaps again.
						if(event.getY() > downY && event.getX() >= downX) {
							pager.moveToPrevious();
							pageNumberViewHolder.setBitmaps(frontBitmap, frontBitmap);
							pageNumberViewHolder.startAnimateRight(100, (int)event.getX(), (int)event.getY());
							return false;
						}
						// A second startAutoPlay is ignored while an executor exists. Here the
						// turn is kept, and the number view shows the new index.
						startAutoPlay();
						if (pagerNumberView != null)
							pagerNumberView.setCurrentPager(pager.getCurrentIndex());
					}
					// During a turn every event, including DOWN and UP, goes to handleTouch, which
					// tracks the finger and starts the fling on UP.
					if (turning)
						return pageNumberViewHolder.handleTouch(event);
					if(atEdge) {
						// A left-corner gesture is claimed, and the parent is kept from
						// intercepting it, so that UP reaches this listener.
						pageNumberViewHolder.getParent().requestDisallowInterceptTouchEvent(true);
						return true;
					}
					return false;
				}
				return false;
			}

		});
		startAutoPlay();
	}

	public View getView() {
		return pageNumberViewHolder;
	}

	/**
	 * The current page is drawn into the front canvas, which the curl view shows flat.
	 * pagerNumberView must already be set.
	 */
	public void setAdvertises(List<Advertise> advertises) {
		pager.setAdvertises(advertises);
		pager.drawPage(frontCanvas);
		pagerNumberView.setPageCount(pager.getCount());
		pagerNumberView.setCurrentPager(pager.getCurrentIndex());
	}

	/**
	 * A non-empty url takes priority over the android link. If both are empty, nothing happens.
	 */
	public void openAdvertise(Advertise advertise){
		if(!TextUtils.isEmpty(advertise.url)){
			Intent intent = new Intent(context, ActWebView.class);
			intent.putExtra("intent_url", advertise.url);
			intent.putExtra("title", advertise.name);
			CampusActivityManager.startIfAllowed(context, intent);
		} else if(!TextUtils.isEmpty(advertise.android)){
			// The android link names the screen to open.
			CampusActivityManager.startActivityByName(context, advertise.android);
		}
	}

	/**
	 * The interceptor returns true to consume the click. False, or having no interceptor, opens
	 * the advertisement.
	 */
	public void handleAdvertiseClick(Advertise advertise){
		if(clickInterceptor != null) {
			if(!clickInterceptor.accept(advertise)){
				openAdvertise(advertise);
			}
		} else {
			openAdvertise(advertise);
		}
	}

	/**
	 * Acts as a touch 20 dip in from the bottom-right corner. On a view wider and taller than 40
	 * dip that picks a right corner, so the pager advances. The curl then animates left for 2000
	 * ms, starting 20 dip further in.
	 */
	public void autoFlip() {
		if(pager.getCount() > 0) {
			int targetX = width - StringUtils.dipToPixels(context, 20);
			int targetY = height - StringUtils.dipToPixels(context, 20);
			pageNumberViewHolder.abortScroll();
			pageNumberViewHolder.setCornerByTouch(targetX, targetY);
			pager.drawPage(frontCanvas);
			if (!pageNumberViewHolder.isCornerLeft()) {
				pager.moveToNext();
				pager.drawPage(backCanvas);
			}
			pageNumberViewHolder.setBitmaps(frontBitmap, backBitmap);
			pageNumberViewHolder.invalidate();
			pageNumberViewHolder.startAnimateLeft(2000, targetX - StringUtils.dipToPixels(context, 20), targetY - StringUtils.dipToPixels(context, 20));
		}
	}
	/**
	 * A null executor means auto play is stopped. Both methods that change it are synchronized.
	 */
	private ScheduledExecutorService executor = null;
	private AutoPlayTask autoPlayTask = null;
	/**
	 * The first tick comes after 1500 ms, then one every 5000 ms. A call while already running
	 * does nothing.
	 */
	public synchronized void startAutoPlay() {
		if(executor == null) {
			executor = Executors.newScheduledThreadPool(2);
			autoPlayTask = new AutoPlayTask();
			// 5 seconds auto play
			executor.scheduleAtFixedRate(autoPlayTask, 1500, 5000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * shutdown stops further periodic runs, but a message already posted to the Handler is still
	 * delivered.
	 */
	public synchronized void stopAutoPlay() {
		if(executor != null) {
			executor.shutdown();
			executor = null;
			autoPlayTask = null;
		}
	}

	/**
	 * This Handler is bound to the Looper of the thread that builds this object, so autoFlip and
	 * the view updates run on that thread and not on the executor thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					autoFlip();
					pagerNumberView.setCurrentPager(pager.getCurrentIndex());
					break;
			}
		}
	};

	class AutoPlayTask implements Runnable {

		@Override
		public void run() {
			// Runs on an executor thread and only posts message 100.
			handler.sendEmptyMessage(100);
		}
	}

	public void setClickInterceptor(AdvertiseFilter clickInterceptor) {
		this.clickInterceptor = clickInterceptor;
	}
}
