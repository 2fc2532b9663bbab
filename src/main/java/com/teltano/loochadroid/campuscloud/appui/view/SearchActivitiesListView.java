/*
 * Shows activity search results in a pull-to-refresh list whose search box moves between the list
 * header and a floating position at the top of this view. Typed keywords go to a
 * NewInfoesPresenter, and result lists come back through setData into an ArrayAdapter. Placement
 * needs setEmptyHeadHeight first: it sets layoutPending and a non-zero header height, the next
 * global layout measures the box and places it, and only after that does onScroll move it as the
 * header scrolls in and out of view. updateSearchGroupPosition is the one method that reparents
 * the box.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.NewInfoesPresenter;
import com.teltano.loochadroid.campuscloud.presenter.NoticeView;
import com.teltano.loochadroid.campuscloud.view.ActivityListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.utils.AppLogger;

import eu.masconsult.blurview.library.RelativeLayoutWithBluredBackground;

import java.util.List;

public class SearchActivitiesListView extends PullToRefreshLayout<NoticeView<ActivityListView>, ListView> implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ActivityListView, SearchEditText.SearchListener, SearchEditText.TagClickListener, SearchEditText.TextChangeListener {
	private static final String TAG4 = SearchActivitiesListView.class.getSimpleName();

	/**
	 * Binds each row's title and type name and stores the item on the row under id_content, so
	 * onItemClick reads it from the view rather than from a position shifted by the list header.
	 */
	class ActivityAdapter extends ArrayAdapter<ActivityNewInfo> {
		private LayoutInflater inflater = null;

		public ActivityAdapter(Context context) {
			super(context, R.layout.layout_search_activities_item, R.id.id_title);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_search_activities_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.organizersView = (TextView) convertView.findViewById(R.id.id_organizers);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ActivityNewInfo data = getItem(position);

			// Null or empty fields show as empty text instead of leaving a recycled row's old
			// text.
			holder.titleView.setText(TextUtils.isEmpty(data.name) ? "" : data.name);

			holder.organizersView.setText(TextUtils.isEmpty(data.typeName) ? "" : data.typeName);

			convertView.setTag(R.id.id_content, data);

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView organizersView;
		}
	}

	private ListView listView;
	private ActivityAdapter adapter;
	private RelativeLayout headerView;
	private View searchGroupView;
	private SearchEditText searchEditText;
	private RelativeLayoutWithBluredBackground blurredBackground;

	private boolean layoutPending = true;
	private int listTop = 0;
	private int bottomOffset = 0;
	private int headerHeight = 0;

	private int emptyHeadHeight = 0;

	public SearchActivitiesListView(Context context) {
		super(context);
		setPresenter(new NewInfoesPresenter());
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass but acts once per setEmptyHeadHeight call;
				// emptyHeadHeight stays 0 until that call, so earlier layouts are ignored.
				if (layoutPending && emptyHeadHeight != 0) {
					AppLogger.debug(TAG4, "onGlobalLayout");
					layoutPending = false;

					headerHeight = searchGroupView.getMeasuredHeight();
					bottomOffset = headerView.getBottom() - headerHeight;
					listTop = listView.getTop();
					// The box stays in the header only if the header is taller than the box; e.g.
					// a 300 px header and a 120 px box keep it there, while a 100 px header floats
					// it.
					if (emptyHeadHeight > headerHeight) {
						updateSearchGroupPosition(true);
					} else {
						updateSearchGroupPosition(false);
					}
				}
			}
		});

	}

	/**
	 * Moves the search group into the list header or lets it float at the top of this view.
	 *
	 * @param isTop whether the search group belongs in the list header
	 */
	public void updateSearchGroupPosition(boolean isTop) {
		if (headerView.indexOfChild(searchGroupView) >= 0 && isTop) {
			// 若搜索框已在头部
			return;
		}
		if (indexOfChild(searchGroupView) >= 0 && !isTop) {
			// 搜索框已经漂浮在顶部
			return;
		}
		// During the move the list reports scrolls to the no-op scrollListener, so scroll
		// callbacks raised by removing or adding the view do not reach onScroll, which would call
		// this method again.
		listView.setOnScrollListener(scrollListener);
		// The box is removed from both possible parents; removing a view that is not a child does
		// nothing, so the current parent need not be known.
		headerView.removeView(searchGroupView);
		this.removeView(searchGroupView);
		if (isTop) {
			// 搜索框回到头部
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headerView.addView(searchGroupView, params);
		} else {
			// 漂浮到上方
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.addView(searchGroupView, params);
		}
		searchGroupView.setVisibility(View.VISIBLE);
		listView.setOnScrollListener(this);
	}

	/**
	 * Sizes the list header to h and gives the blurred background a transparent band of the same
	 * height, then marks layout pending so the next global layout places the box again.
	 */
	public void setEmptyHeadHeight(int h) {
		emptyHeadHeight = h;
		layoutPending = true;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h);
		headerView.setLayoutParams(params);

		// 拦截点击事件
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		blurredBackground.setTransparentHeight(h);
		blurredBackground.invalidate();
	}

	// 滚动监听
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {

		}

		@Override
		public void onScroll(AbsListView ablistview, int i, int j, int k) {

		}
	};

	@Override
	public void setData(List<ActivityNewInfo> activities, boolean isRefresh) {
		// A false isRefresh replaces the results; a true one appends to them.
		if (!isRefresh) {
			adapter.clear();
		}

		if (activities != null) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adapter.addAll(activities);
			} else {
				// Before Honeycomb, items are added one by one with change notification off, and
				// the single notifyDataSetChanged below refreshes the list once.
				adapter.setNotifyOnChange(false);
				for (ActivityNewInfo info : activities) {
					adapter.add(info);
				}
			}
		}

		// The list is shown once it has items but is not hidden here when empty.
		if (!adapter.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only the end of the list responds to pulls.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Builds the list part: the header and adapter are attached, the search box is inflated
		// with this view as its search, tag and text listener, and the refreshable list is
		// returned.
		PullToRefreshListView plfListView = (PullToRefreshListView) findViewById(R.id.id_list);
		blurredBackground = (RelativeLayoutWithBluredBackground) findViewById(R.id.id_line2);

		headerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_header, null);
		headerView.setBackgroundResource(R.color.transparent);

		listView = plfListView.getRefreshableView();

		listView.setDividerHeight(0);
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);

		adapter = new ActivityAdapter(getContext());
		plfListView.setAdapter(adapter);

		searchGroupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_activities_search_group, null);
		searchEditText = (SearchEditText) searchGroupView.findViewById(R.id.id_search_group);

		searchEditText.setOnSearchListener(this);
		searchEditText.setOnTagSearchListener(this);
		searchEditText.setOnTextChangeListenerRef(this);

		searchGroupView.bringToFront();
		searchGroupView.setClickable(true);
		blurredBackground.setClickable(true);
		return plfListView;
	}

	@Override
	protected int getLayoutResouceId() {
		return R.layout.layout_search_activities;
	}

	@Override
	public void onSearchTextChanged(String searchText) {
		getPresenter().setKeyword(searchText);
	}

	@Override
	public void onRetry() {
		// A retry request hides this whole view.
		setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Does nothing until the global layout has measured the box. The box returns to the header
		// while the header is the first visible row and its bottom still leaves room for the box;
		// e.g. a header bottom of 80 with a 120 px box floats it.
		if (!layoutPending) {
			View c = absListView.getChildAt(0);
			if (c == null) {
				return;
			}
			int position = absListView.getFirstVisiblePosition();
			if (headerView.getBottom() >= searchGroupView.getMeasuredHeight() && position <= 0) {
				updateSearchGroupPosition(true);
			} else {
				updateSearchGroupPosition(false);
			}
		}
	}

	@Override
	public void onTagClick(String text) {
	}

	@Override
	public void onTextEmpty(View view) {
		// Clearing the text empties the results, returns the box to the header and clears the
		// presenter's keyword.
		adapter.clear();
		updateSearchGroupPosition(true);
		this.getPresenter().setKeyword("");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The header row has no id_content tag, so a tap on it yields null and opens nothing.
		ActivityNewInfo info = (ActivityNewInfo) view.getTag(R.id.id_content);
		if (info != null) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusYoungPre.class);
			// The group id is passed as a string under the key group_Id.
			intent.putExtra("group_Id", String.valueOf(info.groupId));
			getContext().startActivity(intent);
		}

	}

	@Override
	public void onTextChange(View view) {
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (this.getVisibility() == VISIBLE) {
			// Whenever this becomes visible the search input takes focus; searchEditText is null
			// until getPullToRefreshBase has run.
			if (searchEditText != null && searchEditText.getInputView() != null) {
				searchEditText.requestSearchFocus();
			}
		}
	}
}
