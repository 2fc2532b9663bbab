/*
 * Shows activities as a pull-to-refresh expandable list grouped by level, under a header that
 * holds an ad banner and a search bar. A copy of the search bar floats at the top whenever the
 * header's own bar has scrolled away. The presenter pushes a group cursor into
 * showAdvertiseCursor, and the adapter queries each group's child rows itself. Clicks on groups,
 * rows and banner items go back to the presenter through updateStatus or bindItem. A search list
 * sits over the view as an overlay, and its presenter is attached under this view's presenter. The
 * back key hides that overlay before it does anything else.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.presenter.StatusPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ActivitiesPresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseCursorView;
import com.teltano.loochadroid.campuscloud.view.AdvertiseSelectView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.view.AdvertiseFlipView;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.List;

public class MainActivitiesView extends PullToRefreshLayout<StatusPresenter<AdvertiseCursorView>, ExpandableListView>
		implements View.OnClickListener, AbsListView.OnScrollListener, AdvertiseCursorView, AdvertiseSelectView.AdvertiseFilter {

	private ExpandableListView listView;

	private RelativeLayout headView;
	private AdvertiseFlipView bannerView;
	private PagerNumberView pagerNumber;

	private View inputGroup;
	private View inputGroupHead;
	private TextView inputText;
	private TextView historyText;
	private CampusActivitiesAdapter adapter;

	private static final String TAG = MainActivitiesView.class.getSimpleName();
	private int scrollThreshold = 0;
	private int listTop = 0;
	private int floatViewHeight = 0;
	private int headHeight = 0;

	/**
	 * Stays true until the first global layout has measured the header and bar heights. onScroll
	 * does nothing while it is true, and tapping the input sets it back to true so the next layout
	 * measures again.
	 */
	private boolean firstLayout = true;
	private SearchActivitiesListView searchListView;

	public MainActivitiesView(Context context) {
		super(context);
		setPresenter(new ActivitiesPresenter());
		initViews(context);
		// Heights are only known after layout, so they are captured in the first global layout
		// callback rather than in the constructor.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				AppLogger.debug(TAG, "onGlobalLayout");
				if (firstLayout) {
					firstLayout = false;
					floatViewHeight = inputGroupHead.getMeasuredHeight();
					scrollThreshold = headView.getBottom() - floatViewHeight;
					listTop = listView.getTop();
					headHeight = headView.getMeasuredHeight();
				}
			}
		});

	}

	/**
	 * Reads listView, which only getPullToRefreshBase assigns, so that method must already have
	 * run when this is called.
	 */
	private void initViews(Context context) {
		inputGroup = findViewById(R.id.id_input_group);
		inputText = (TextView) inputGroup.findViewById(R.id.id_input);
		historyText = (TextView) inputGroup.findViewById(R.id.id_history);

		inputText.setOnClickListener(this);
		historyText.setOnClickListener(this);
		// Raises the floating search bar above the list so it is drawn on top of it.
		inputGroup.bringToFront();
		invalidate();
		// The search overlay fills the whole layout and starts hidden. Tapping the input shows it,
		// and the back key hides it again.
		searchListView = new SearchActivitiesListView(getContext());
		searchListView.setVisibility(GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(searchListView, params);
		listView.setOnScrollListener(this);
		// Attaching the search presenter here lets this view's presenter pass its calls on to the
		// overlay as well.
		getPresenter().addSubPresenter(searchListView.getPresenter());
	}

	/**
	 * Inflates the list header and records headView and inputGroupHead, which the layout listener,
	 * onScroll and onClick all read.
	 */
	private View getHeadView() {
		headView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_main_activities_header, null);
		RelativeLayout lineGroup = (RelativeLayout) headView.findViewById(R.id.id_line);
		inputGroupHead = headView.findViewById(R.id.id_input_group_head);
		// The empty listener makes the header's bar clickable, so taps on its background stop
		// here.
		inputGroupHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		pagerNumber = (PagerNumberView) headView.findViewById(R.id.id_campus_pager);
		bannerView = new AdvertiseFlipView(getContext(), BaseApplication.getInstance().getScreenWidth(), getResources().getDimensionPixelOffset(R.dimen.main_activities_ad_height));
		bannerView.setPagerNumberView(pagerNumber);
		// Banner taps are routed through accept below.
		bannerView.setClickInterceptor(this);

		lineGroup.addView(bannerView.getView());
		pagerNumber.bringToFront();

		pagerNumber.setPageCount(4);
		pagerNumber.setCurrentPager(0);

		 // The header's own input and history views share onClick with the floating bar, so both
		 // copies behave the same.
		 View input = inputGroupHead.findViewById(R.id.id_input);
		 View history = inputGroupHead.findViewById(R.id.id_history);
		input.setOnClickListener(this);
		history.setOnClickListener(this);
		return headView;
	}

	@Override
	public void setTitle3(String title) {

	}

	@Override
	public void showMessage(String text) {

	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showAdvertiseCursor(Cursor cursor) {
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Waits until the first layout has measured floatViewHeight and until the list has at
		// least one child laid out.
		if (!firstLayout && view.getChildAt(0) != null) {
			AppLogger.debug(TAG, "head.getBottom() :", headView.getBottom(), " floatViewMeasuredHeight :", floatViewHeight);
			int firstVisibleItemPosition = view.getFirstVisiblePosition();
			// The header's bar stays in view while the header still sticks out at least one bar
			// height and the list is at its top. For example, with floatViewHeight 48 and a header
			// bottom of 30, the floating bar is shown instead.
			if (headView.getBottom() >= floatViewHeight && firstVisibleItemPosition <= 0) {
				inputGroup.setVisibility(GONE);
				inputGroupHead.setVisibility(VISIBLE);
			} else {
				inputGroupHead.setVisibility(INVISIBLE);
				inputGroup.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The overlay's empty top area is sized to the bottom of whichever bar is on screen,
			// so search results start just below it.
			case R.id.id_input:
				AppLogger.debug(TAG, "click on ", inputGroup.getBottom());
				if (inputGroup.isShown()) {
					searchListView.setEmptyHeadHeight(inputGroup.getBottom());
				} else {
					searchListView.setEmptyHeadHeight(headView.getBottom());
				}
				firstLayout = true;
				searchListView.setVisibility(VISIBLE);
				requestLayout();
				break;
			case R.id.id_history:
				getPresenter().refresh();
				break;
		}
	}

	@Override
	public boolean handleBackPressed() {
		boolean result = false;
		if (searchListView.isShown()) {
			searchListView.setVisibility(GONE);
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(searchListView.getWindowToken(), 0);
			}
			result = true;
		}else {
			result = super.handleBackPressed();
		}
		return result;
	}

	@Override
	public void setAdvertise(List<Advertise> advertise) {
		// A null or empty list is ignored, so the banner keeps the ads it already has.
		if (advertise != null && !advertise.isEmpty()) {
			bannerView.setAdvertises(advertise);
		}
	}

	@Override
	public boolean accept(Advertise advertise) {
		ActivityNewCache cache = (ActivityNewCache) advertise.data;
		getPresenter().bindItem(cache);
		return false;
	}


	/**
	 * 图片轮播回调
	 */
	@Override
	public void setData(List<Advertise> advertises, boolean needcheckAuth) {
		setAdvertise(advertises);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

    @Override
    protected PullToRefreshBase<ExpandableListView> getPullToRefreshBase() {
        // Builds the list: adds the header, attaches an adapter with no cursor until the presenter
        // supplies one, and hides the group arrows.
        PullToRefreshExpandableListView view = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
        listView = view.getRefreshableView();
        listView.addHeaderView(getHeadView());
        adapter = new CampusActivitiesAdapter(getContext(), null);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);

	    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		    @Override
		    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			    return true;
		    }
	    });
        return view;
    }

	@Override
	protected int getLayoutResouceId() {
		return R.layout.layout_main_activities;
	}

	@Override
	public void onShow() {
		bannerView.startAutoPlay();
		super.onShow();
	}

	/**
	 * Group rows come from the presenter's cursor and child rows from per-group DAO queries. Each
	 * row keeps its view holder in its default tag.
	 */
	class CampusActivitiesAdapter extends ResourceCursorTreeAdapter implements OnClickListener {

		public CampusActivitiesAdapter(Context context, Cursor cursor) {
			super(context, cursor, R.layout.layout_main_activities_item_type, R.layout.layout_main_activities_item);
		}


		// 获取子项数据
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Child rows are queried by the group's _level value. The 3 passed here matches the
			// count above which bindGroupView shows the "more" link.
			String level = groupCursor.getString(groupCursor.getColumnIndex("_level"));
			Cursor cursor = ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).queryByGroup(String.valueOf(level), String.valueOf(1), 3);
			return cursor;
		}

		// 返回父项的公共View
		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			// Wires the switch and more links to the adapter's onClick. bindGroupView later tags
			// both with the group's level.
			View grpView = super.newGroupView(context, cursor, isExpanded, parent);
			GroupHolder holder = new GroupHolder();
			holder.divisionView = (TextView) grpView.findViewById(R.id.id_division);
			holder.switchView = (TextView) grpView.findViewById(R.id.id_switch);
			holder.countView = (TextView) grpView.findViewById(R.id.id_count);
			holder.moreView = (TextView) grpView.findViewById(R.id.id_more);
			holder.switchView.setOnClickListener(this);
			holder.moreView.setOnClickListener(this);
			grpView.setTag(holder);
			return grpView;
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			GroupHolder holder = (GroupHolder) view.getTag();
			String level = cursor.getString(cursor.getColumnIndex("_level"));
			String count = cursor.getString(cursor.getColumnIndex("_count"));
			// 级别: 4 国, 3 省, 2 市, 其他为学校
			if (TextUtils.equals(level, String.valueOf(4))) {
				holder.divisionView.setText(R.string.country_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_country, 0, 0, 0);
				// Only the province group shows the switch link; every other level hides it.
				holder.switchView.setVisibility(GONE);
			} else if (TextUtils.equals(level, String.valueOf(3))) {
				holder.divisionView.setText(R.string.province_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_province, 0, 0, 0);
				holder.switchView.setVisibility(VISIBLE);
				holder.switchView.setText(R.string.activities_switch_province);
			} else if (TextUtils.equals(level, String.valueOf(2))) {
				holder.divisionView.setText(R.string.city_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_city, 0, 0, 0);
				holder.switchView.setVisibility(GONE);
				holder.switchView.setText(R.string.activities_switch_city);
			} else {
				holder.divisionView.setText(R.string.school_activities);
				holder.divisionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activities_city, 0, 0, 0);
				holder.switchView.setVisibility(GONE);
				holder.switchView.setText(R.string.activities_switch_school);
			}
			holder.switchView.setTag(R.id.id_level, level);
			// A count that is missing or not a number falls back to 0. For example, "5" shows "( 5
			// )" with the more link, while null shows "( 0 )" and hides the divider.
			int countValue = 0;
			try {
				countValue = Integer.parseInt(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.countView.setText("( " + String.valueOf(countValue) + " )");
			if (countValue > 3) {
				holder.moreView.setVisibility(VISIBLE);
			} else {
				holder.moreView.setVisibility(GONE);
			}
			holder.moreView.setTag(R.id.id_level, level);
			if(countValue <= 0){
				view.findViewById(R.id.id_divider).setVisibility(View.INVISIBLE);
			}else{
				view.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			View childView = super.newChildView(context, cursor, isLastChild, parent);
			ActivityHolder holder = new ActivityHolder();
			holder.titleView = (TextView) childView.findViewById(R.id.id_title);
			holder.timeView = (TextView) childView.findViewById(R.id.id_time);
			holder.organizersView = (TextView) childView.findViewById(R.id.id_organizers);
			holder.careView = (TextView) childView.findViewById(R.id.id_care);
			holder.thumbView = (LoadableBigImageView) childView.findViewById(R.id.id_thumb);
			childView.setTag(holder);
			// Giving every child the shared id id_list_item lets onClick tell rows apart from the
			// group links.
			childView.setId(R.id.id_list_item);
			childView.setOnClickListener(this);
			return childView;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			ActivityHolder holder = (ActivityHolder) view.getTag();
			// A new cache is read from the cursor on each bind and stored under id_content, so a
			// click hands the presenter the row's current data.
			ActivityNewCache cache = new ActivityNewCache();
			cache.readFromCursor(cursor);

			holder.titleView.setText(TextUtils.isEmpty(cache.name)?"":cache.name);
			holder.timeView.setText(DateUtils2.formatDateRange(cache.getStartTime(), cache.getEndTime()));
			holder.organizersView.setText(TextUtils.isEmpty(cache.typeName)?"":cache.typeName);
			holder.careView.setText(String.valueOf(cache.getPraiseCount()));
			holder.thumbView.loadImage(cache.logo);
			view.setTag(R.id.id_content, cache);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.id_more:
				case R.id.id_switch:
					// The level comes from the tag set in bindGroupView. "More" calls updateStatus
					// with false, and "switch" calls it with true.
					String level = (String) v.getTag(R.id.id_level);
					if (id == R.id.id_more) {
						getPresenter().updateStatus(level, false);
					} else if (id == R.id.id_switch) {
						getPresenter().updateStatus(level, true);
					}
					break;
				case R.id.id_list_item:
					ActivityNewCache cache = (ActivityNewCache) v.getTag(R.id.id_content);
					getPresenter().bindItem(cache);
					break;
			}

		}

		class GroupHolder {
			TextView divisionView;
			TextView switchView;
			TextView countView;
			TextView moreView;
		}

		class ActivityHolder {
			TextView titleView;
			TextView timeView;
			TextView organizersView;
			TextView careView;
			LoadableBigImageView thumbView;
		}
	}
}
