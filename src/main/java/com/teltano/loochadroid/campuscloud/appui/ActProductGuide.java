/*
 * Shows a five-page swipeable introduction, then hands off to the app's next screen. onCreate
 * connects a ViewPager to the inner GuideAdapter and to a page-number indicator. setGuideLayouts
 * then gives the adapter the page layouts and passes the resulting count to the indicator.
 * onPageSelected fades the enter button in on the last page and out when the user leaves it.
 * Tapping the button calls goToNextScreen, which picks the destination and finishes this activity;
 * the back key is ignored.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.util.CampusHelper;

import java.io.IOException;
import java.util.List;

public class ActProductGuide extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager enterMain;
	private GuideAdapter adapter;

	private Button enterButton;

	/**
	 * Read from the adapter in setGuideLayouts; stays 0 until that call.
	 */
	private int pageCount; // total page count

	private PagerNumberView pagerNumber;
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;

	/**
	 * Records that the last page was shown, so the fade-out runs only when leaving the last page
	 * and not on every page change.
	 */
	private boolean onLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.layout_guide);
		enterMain = (ViewPager) findViewById(R.id.id_campus_guide);
		pagerNumber = (PagerNumberView)findViewById(R.id.id_campus_pager);

		// Keeps up to three pages on each side of the current one alive, so most of the five pages
		// stay inflated while swiping.
		enterMain.setOffscreenPageLimit(3);
		adapter = new GuideAdapter();
		enterMain.setAdapter(adapter);
		enterMain.setOnPageChangeListener(this);

		// pageCount is still 0 here; setGuideLayouts at the end of onCreate pushes the real count.
		pagerNumber.setPageCount(pageCount);
		pagerNumber.setCurrentPager(0);

		enterButton = (Button) findViewById(R.id.id_enter);
		// INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
		enterButton.setVisibility(View.INVISIBLE);
		enterButton.setOnClickListener(this);
		showAnimation = new AlphaAnimation(0, 1);
		hideAnimation = new AlphaAnimation(1, 0);
		showAnimation.setDuration(300);
		hideAnimation.setDuration(300);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view is made visible when the fade-in starts; otherwise the alpha animation
				// would play on a hidden view.
				enterButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden only once the fade-out ends, so the fade can be seen; an
				// alpha animation alone does not change the view's visibility.
				enterButton.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Must run after the adapter exists; five layouts make the last page index 4.
		setGuideLayouts(new int[]{R.layout.layout_guide_one, R.layout.layout_guide_two,R.layout.layout_guide_three, R.layout.layout_guide_four, R.layout.layout_guide_five});
        CampusHelper.autoLogin();
	}

	public void goToNextScreen() {
		// When the database reset flag is set, it is consumed and the user goes to the campus
		// navigation screen with db_upgrade=true. Otherwise the user goes to the main screen,
		// replaced by the anonymous main screen when not logged in.
		if (DatabaseHelper2.getInstance().consumeResetFlag()) {
			Intent intent = new Intent(this, ActLoochaCampusNav.class);
			intent.putExtra("db_upgrade", true);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ActNewMain.class);
			if(!LoochaSettings.isLoggedIn()) {
				intent.setClass(this,ActAnonymousMain.class);
			}
			startActivity(intent);
			finish();
			// Called after finish(), which sets a zero transition, so these window animations
			// replace it.
			overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
            CampusHelper.autoLogin();
		}
	}

	public void setGuideLayouts(int[] layouts) {
		adapter.setLayouts(layouts);
		// The count is read back from the adapter, so the indicator and onPageSelected use the
		// same page total.
		pageCount = adapter.getCount();
		pagerNumber.setPageCount(pageCount);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		pagerNumber.setCurrentPager(position);
		// With five pages, selecting index 4 fades the button in. Selecting 3 next fades it out.
		// Going from 3 to 2 changes nothing, because onLastPage is already false.
		if(position == adapter.getCount()-1){
			onLastPage = true;
			// Cancels any fade still running, so the new one starts from its own starting alpha.
			enterButton.clearAnimation();
			enterButton.startAnimation(showAnimation);
		}else{
			if(onLastPage){
				onLastPage = false;
				enterButton.clearAnimation();
				enterButton.startAnimation(hideAnimation);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_enter) {
			goToNextScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// back is ignored while the guide is shown
	}

	/**
	 * Builds guide pages from layout resource ids, inflating each page once and reusing it from
	 * cachedViews on later visits.
	 */
	private class GuideAdapter extends PagerAdapter {
		private int[] layouts;
		private List<String> pageTexts;
		private boolean useLayouts;

		/**
		 * Keyed by page position; no entry is ever removed, so each page's view and bitmaps live
		 * as long as the adapter.
		 */
		private SparseArray<View> cachedViews = new SparseArray<View>();
		public void setLayouts(int[] layouts) {
			this.layouts = layouts;
			this.useLayouts = true;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// useLayouts chooses whether layouts or pageTexts is the page source; a null source
			// counts as 0 pages.
			if (useLayouts)
				return layouts == null ? 0 : layouts.length;
			else
				return pageTexts == null ? 0 : pageTexts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page from the pager but leaves it in the cache, so instantiateItem can
			// add it back.
			View view = cachedViews.get(position);
			if (view != null)
				container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = cachedViews.get(position);
			if (view == null) {
				// Inflated without a parent; the match-parent layout params are supplied at
				// addView below.
				view = LayoutInflater.from(getApplicationContext()).inflate(
						layouts[position], null);
				ImageView image = (ImageView) view.findViewById(R.id.id_one);
				// Each position loads its picture from assets into the id_one image, and position
				// 3 also fills id_five. If an asset cannot be opened, the stack trace is printed
				// and the page stays without that bitmap.
				switch (position){
					case 0:
						try {
							image.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_one.png")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							image.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_two.png")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						try {
							image.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_three.png")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						try {
							image.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_four_top.png")));
							ImageView bottom = (ImageView) view.findViewById(R.id.id_five);
							bottom.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_four_bottom.png")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 4:
						try {
							image.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("res/drawable/bg_guide_five.png")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;

				}
			}
			cachedViews.put(position, view);
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}
