/*
 * Abstract base for screens built around a PullToRefreshBase widget supplied by a subclass,
 * linking its gestures to the presenter. Pull-down calls refreshData, while pull-up or reaching
 * the last item calls loadMore. The loading flag blocks overlapping requests until showContent or
 * showLoading clears it and ends the refresh animation. In load-more mode the pull-from-end
 * gesture is turned off, and a ListView footer shows progress or the no-more-data text; noMoreData
 * stops further loads until a pull-down or a network error resets it. A broadcast receiver
 * registered at construction clears needsRefresh on the package's refresh-page action and is
 * unregistered in onShow.
 */
package com.teltano.loochadroid.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.listener.RefreshListener;

public abstract class PullToRefreshLayout<P extends ItemPresenter, VIEW extends View>
		extends BaseLayout<P> implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<VIEW>, ContentView, Invalidatable, RefreshListener  {

	private final static String TAG = PullToRefreshLayout.class.getSimpleName();

	protected boolean loadMoreEnabled = false;
	private PullToRefreshBase<VIEW> pullToRefresh;

	protected View footerView;
	protected ProgressBar footerProgress;
	protected TextView footerText;
	/**
	 * True while a request is pending. It is set on each request and by showEmpty, and cleared
	 * only by showContent and showLoading.
	 */
	protected boolean loading = false;
	/**
	 * Set by hideLoading2; while it is true, onLastItemVisible starts no loads.
	 */
	private boolean noMoreData = false;
	protected View scrollToTopButton;
	protected LoadMoreListener invalidateListener;

	protected boolean needsRefresh;

    // clears needsRefresh when a page refresh broadcast arrives
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits actions to the package-prefixed name, so the suffix check
            // is a second guard.
            if (action != null && action.endsWith(".upd.refreshpage")) {
                needsRefresh = false;
            }
        }
    };

	public PullToRefreshLayout(Context context) {
		super(context);

		this.init(context, null);
	}

	/**
	 * These abstract methods are called from init inside this class's constructor, before subclass
	 * fields are initialized, so implementations must not rely on those fields.
	 */
	protected abstract int getLayoutResouceId();

	/**
	 * May return null, in which case no listeners, footer or mode are set up.
	 */
	protected abstract PullToRefreshBase<VIEW> getPullToRefreshBase();

	protected abstract PullToRefreshBase.Mode getRefreshMode();

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
	    // Inflation comes before getPullToRefreshBase so the widget can come from the inflated
	    // views.
	    LayoutInflater.from(context).inflate(getLayoutResouceId(), this);
        try {
            // Unregistering first keeps the receiver from being registered twice; the exception
            // thrown when it is not yet registered is ignored.
            getContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {}
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName() + ".upd.refreshpage");
        getContext().registerReceiver(refreshReceiver, intentFilter);
		this.pullToRefresh = getPullToRefreshBase();
		if (pullToRefresh != null) {

            // Load-more mode is on by default, which also rewrites the widget's mode and adds the
            // footer.
            this.setLoadMoreEnabled(true);

            // Only adapter-backed widgets get the last-item listener, so the load-more trigger
            // exists only for them.
            if (pullToRefresh instanceof PullToRefreshAdapterViewBase) {
                PullToRefreshAdapterViewBase refreshAdapter = (PullToRefreshAdapterViewBase) pullToRefresh;
                refreshAdapter.setDisableScrollingWhileRefreshing(false);
                refreshAdapter.setOnLastItemVisibleListener(this);
            }

			this.pullToRefresh.setOnRefreshListener(this);
			VIEW view = this.pullToRefresh.getRefreshableView();
			if(view instanceof AbsListView) {
				((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView absListView, int i) {

					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Called on every scroll callback, not only near the end.
						if(invalidateListener != null) {
							invalidateListener.onLoadMore();
						}
						if(scrollToTopButton != null) {
							// The top button appears once the fourth row is the first visible one:
							// firstVisibleItem 3 shows it, and 2 hides it.
							if(firstVisibleItem > 2) {
								scrollToTopButton.setVisibility(VISIBLE);
							} else {
								scrollToTopButton.setVisibility(GONE);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public synchronized void showEmpty() {
		// Marks loading, so pull and last-item loads are ignored until a show method clears it.
		loading = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<VIEW> refreshView) {
		// A refresh starts a fresh data set, so more pages may exist again.
		noMoreData = false;
		if(loadMoreEnabled) {
			hideLoadingFooter();
		}
		if (!loading) {
			AppLogger.debug(TAG, "onPullDownToRefresh - loading data");
			loading = true;
			// The last-updated label shows the time this refresh started.
			refreshView.setLastUpdatedLabel(DateUtils2.formatDateTimeShort(System
					.currentTimeMillis()));
			getPresenter().refreshData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<VIEW> refreshView) {
		if (!loading) {
			AppLogger.debug(TAG, "onPullUpToRefresh - loading data");
			loading = true;
			getPresenter().loadMore();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Loads more only when more data may exist, no request is pending, no refresh is
		// running, and the subclass mode allows pulling from the end.
		if (!noMoreData && loadMoreEnabled && !loading && !(pullToRefresh.isRefreshing()) && (getRefreshMode() == PullToRefreshBase.Mode.BOTH || getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
			AppLogger.debug(TAG, "onLastItemVisible - loading data");
			loading = true;
			// The footer spinner appears before the request, so progress shows at the end of the
			// list.
			showLoadingFooter();
			getPresenter().loadMore();
		}
	}

	@Override
	public void showNetworkError() {
		// Lets a later last-item event try loading again.
		noMoreData = false;
	}

	@Override
	public void showContent() {
		AppLogger.debug(TAG, "onRefreshCompleted");
		// showContent and showLoading reset the same way: they clear loading, stop the widget's
		// refresh indicator and hide the footer.
		loading = false;
		this.pullToRefresh.onRefreshComplete();
		if (loadMoreEnabled) {
			hideLoadingFooter();
		}
	}

	@Override
	public void showLoading() {
		AppLogger.debug(TAG, "onLoadCompleted");
		loading = false;
		this.pullToRefresh.onRefreshComplete();
		if (loadMoreEnabled) {
			hideLoadingFooter();
		}
	}

	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;

		if (this.loadMoreEnabled) {
			PullToRefreshBase.Mode refreshMode = getRefreshMode();
			// With load more on, the end is reached by scrolling instead of pulling. BOTH becomes
			// PULL_FROM_START, PULL_FROM_END or DISABLED becomes DISABLED, and PULL_FROM_START
			// stays as is.
			if (refreshMode == PullToRefreshBase.Mode.BOTH) {
				this.pullToRefresh
						.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_END || refreshMode == PullToRefreshBase.Mode.DISABLED) {
				this.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			// The footer is inflated once and attached only to a ListView; other view types get no
			// footer.
			if(this.footerView == null) {
				this.footerView = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_loading_foot, null);
				this.footerView.setVisibility(GONE);
				this.footerProgress = (ProgressBar) footerView.findViewById(R.id.id_campus_loading_pb);
				this.footerText = (TextView) footerView.findViewById(R.id.id_campus_loading_tips);
				VIEW view = this.pullToRefresh.getRefreshableView();
				if(view instanceof ListView) {
					((ListView)view).addFooterView(this.footerView);
				}
			}
		} else {
			// Restores the subclass's mode; the footer stays attached but hidden.
			this.pullToRefresh.setMode(getRefreshMode());
			if (this.footerView != null) {
				this.footerView.setVisibility(GONE);
			}
		}
	}

	public void showLoadingFooter() {
		if(loadMoreEnabled && this.footerView != null) {
			this.footerView.setVisibility(VISIBLE);
			this.footerProgress.setVisibility(VISIBLE);
			this.footerText.setText(getContext().getString(R.string.str_data_loading));
		}
	}

	@Override
	public void hideLoading2() {
		// In BOTH or PULL_FROM_END mode the footer shows the text when it exists, otherwise a
		// toast does; other modes only set the flag.
		noMoreData = true;
		if(this.getRefreshMode() == PullToRefreshBase.Mode.BOTH ||
                this.getRefreshMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			if (this.footerView != null && loadMoreEnabled) {
				this.footerView.setVisibility(VISIBLE);
				this.footerProgress.setVisibility(GONE);
				this.footerText.setText(getContext().getString(R.string.no_more_data));
			} else {
				AppHelper.showToastWithType(getContext().getString(R.string.no_more_data),0,1);
			}
		}
	}

	public void hideLoadingFooter() {
		if(this.loadMoreEnabled && this.footerView != null) {
			// INVISIBLE keeps the footer's height in the list, unlike GONE.
			this.footerView.setVisibility(View.INVISIBLE);
		}
	}

	public void setNeedScrollToTop(boolean need) {
		if(need) {
			// Inflated with this as parent so it gets layout params, but not attached until
			// addView.
			scrollToTopButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_scroll_to_top, this, false);
			this.addView(scrollToTopButton);
			scrollToTopButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = pullToRefresh.getRefreshableView();
					// For adapter views, jumps to the first row and then notifies observers of the
					// content URI.
					if(view instanceof AdapterView) {
						((AdapterView) view).setSelection(0);
						getContext().getContentResolver().notifyChange(ProviderUris.URI_CUSTOMER_FOOT_BAR_SHOW, null);
					}
				}
			});
		} else if(scrollToTopButton != null) {
			this.removeView(scrollToTopButton);
			scrollToTopButton = null;
		}
	}
	@Override
	public void setInvalidateListener(LoadMoreListener invalidateListener) {
		this.invalidateListener = invalidateListener;
	}

	@Override
	public void onShow() {
	    // The receiver is dropped before the base class handles showing, so later refresh
	    // broadcasts no longer clear needsRefresh.
	    getContext().unregisterReceiver(refreshReceiver);
		super.onShow();
	}

	@Override
    public void onRefresh() {
        // Scrolls the content back to its start: selection 0 for adapter views, a smooth scroll
        // for a ScrollView; other view types are left unchanged.
        VIEW view = pullToRefresh.getRefreshableView();
        if (view instanceof AdapterView) {
            ((AdapterView) view).setSelection(0);
        } else if (view instanceof  ScrollView) {
            ((ScrollView) view).smoothScrollTo(0, 0);
        }
    }
}
