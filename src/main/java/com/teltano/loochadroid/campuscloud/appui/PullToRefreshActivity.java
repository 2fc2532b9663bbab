/*
 * Wraps a pull-to-refresh view that the subclass supplies. Pulling from the start calls the
 * presenter's refreshData. Pulling from the end, or reaching the last item, calls its loadMore.
 * The loading flag allows only one request at a time; showContent and showLoading clear it when
 * the presenter reports back. hideLoading2 sets noMoreData, which stops last-item loading until a
 * pull-down refresh or showNetworkError clears it. In a ListView, a footer row shows either the
 * loading progress or the no-more-data text.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.SwipeDetector;
import com.teltano.mvp.view.ContentView;

public abstract class PullToRefreshActivity<P extends ItemPresenter<? extends ContentView>,VIEW extends View> extends SlidingContentActivity<P> implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2<VIEW>,
        com.handmark.pulltorefresh.library.a_2,
        ContentView {
    /**
     * Stays null if createPullToRefreshView returns null, and then onCreate skips all wiring.
     * Later calls such as showContent and setFooterEnabled dereference it without a check.
     */
    protected PullToRefreshBase<VIEW> pullToRefreshView;
    private static final String TAG = PullToRefreshActivity.class.getSimpleName();
    protected View footerView;
    protected ProgressBar footerProgressBar;
    protected TextView footerTipsView;
    /**
     * While true, end loading goes through the footer and onLastItemVisible, and the pull mode has
     * its end direction removed.
     */
    private boolean footerEnabled = false;
    /**
     * Guards against overlapping refresh and load-more requests. Besides the request paths,
     * showEmpty also sets it, and then only showContent or showLoading clears it.
     */
    private boolean loading = false;
    /**
     * Set once the presenter reports the end of the data. It blocks onLastItemVisible until it is
     * reset.
     */
    private boolean noMoreData = false;
    private SwipeDetector touchHelper = new SwipeDetector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout is set first, so it already exists when the subclass's
        // createPullToRefreshView runs.
        setBodyLayout(getLayoutRes());
        pullToRefreshView = createPullToRefreshView();
        if (pullToRefreshView != null) {
            // Also sets the pull mode. For example, a getPullMode of BOTH becomes PULL_FROM_START.
            setFooterEnabled(true);
            if(pullToRefreshView instanceof PullToRefreshAdapterViewBase){
                ((PullToRefreshAdapterViewBase)pullToRefreshView).setDisableScrollingWhileRefreshing(false);
                ((PullToRefreshAdapterViewBase)pullToRefreshView).setOnLastItemVisibleListener(this);
            }
            pullToRefreshView.setOnRefreshListener(this);
            // Each pair is {horizontal, vertical}; null keeps what the layout gives.
            int[] padding = getContentPadding();
            if (padding != null) {
                // Index 0 pads the left and right sides, and index 1 pads the top and bottom.
                pullToRefreshView.setPadding(padding[0], padding[1], padding[0], padding[1]);
            }
            int[] margin = getContentMargin();
            // If the view has no MarginLayoutParams yet, including null params, the margins are
            // silently skipped.
            if (margin != null && pullToRefreshView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) pullToRefreshView.getLayoutParams()).setMargins(margin[0], margin[1], margin[0], margin[1]);
            }
        }
    }

    protected int[] getContentPadding() {
        return null;
    }

    protected int[] getContentMargin() {
        return null;
    }

    protected abstract PullToRefreshBase.Mode getPullMode();

    @Override
    public synchronized void showEmpty() {
        loading = true;
    }

    protected abstract int getLayoutRes();

    protected abstract PullToRefreshBase<VIEW> createPullToRefreshView();

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<VIEW> refreshView) {
        noMoreData = false;
        if(footerEnabled){
            hideLoadingFooter();
        }
        if(!loading){
            AppLogger.debug(TAG, "onPullDownToRefresh - loading data");
            loading = true;
            refreshView.setLastUpdatedLabel(DateUtils2.formatDateTimeShort(System.currentTimeMillis()));
            ((ItemPresenter)getPresenter()).refreshData();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<VIEW> refreshView) {
        if(!loading){
            AppLogger.debug(TAG, "onPullUpToRefresh - loading data");
            loading = true;
            ((ItemPresenter)getPresenter()).loadMore();
        }
    }

    @Override
    public void onLastItemVisible() {
        if(noMoreData){
            return;
        }
        // All of these must hold: the footer is enabled, nothing is loading, no pull refresh is
        // running, and getPullMode is BOTH or PULL_FROM_END. For example, with PULL_FROM_START the
        // last item never triggers loading.
        if(footerEnabled && !loading && !pullToRefreshView.isRefreshing()
                && (PullToRefreshBase.Mode.BOTH == getPullMode()
                    || PullToRefreshBase.Mode.PULL_FROM_END == getPullMode())){
            AppLogger.debug(TAG, "onLastItemVisible - loading data");
            loading = true;
            showLoadingFooter();
            ((ItemPresenter)getPresenter()).loadMore();
        }
    }

    @Override
    public void showNetworkError() {
        noMoreData = false;
    }

    @Override
    public void showContent() {
        AppLogger.debug(TAG, "onRefreshCompleted");
        loading = false;
        pullToRefreshView.onRefreshComplete();
        if(footerEnabled) {
            hideLoadingFooter();
        }
    }
    @Override
    public void showLoading() {
        AppLogger.debug(TAG, "onLoadCompleted");
        loading = false;
        pullToRefreshView.onRefreshComplete();
        if(footerEnabled) {
            hideLoadingFooter();
        }
    }

    /**
     * Dereferences pullToRefreshView, so it must not be called before createPullToRefreshView has
     * produced a view.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
        if (footerEnabled) {
            // The footer takes over loading from the end, so pulling from the end is switched off.
            PullToRefreshBase.Mode mode = getPullMode();
            if(PullToRefreshBase.Mode.BOTH == mode){
                pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else if(PullToRefreshBase.Mode.PULL_FROM_END == mode){
                pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }else{
                pullToRefreshView.setMode(mode);
            }
            // The footer is inflated only once. footerView is the inner loading area, while the
            // whole inflated view is what gets added to the ListView.
            if (footerView == null){
                View view = getLayoutInflater().inflate(R.layout.layout_loading_foot,null);
                footerView = view.findViewById(R.id.id_campus_loading_area);
                footerView.setVisibility(View.GONE);
                footerProgressBar = (ProgressBar)footerView.findViewById(R.id.id_campus_loading_pb);
                footerTipsView = (TextView)footerView.findViewById(R.id.id_campus_loading_tips);
                VIEW contentView = pullToRefreshView.getRefreshableView();
                // For other view types the footer views exist but are never attached, so they show
                // nothing.
                if(contentView instanceof ListView){
                    ((ListView)contentView).addFooterView(view);
                }
            }
        }else{
            // Turning the footer off gives the end direction back to pulling.
            pullToRefreshView.setMode(getPullMode());
            if (footerView != null){
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void a(MotionEvent touchEvent) {
        touchHelper.onTouchEvent(touchEvent);
    }

    @Override
    public void addFootBarItem(int iconResId, int id, String text, int textColor) {
        // Every new foot bar item re-checks whether touch forwarding is needed.
        super.addFootBarItem(iconResId, id, text, textColor);
        onRetry();
    }

    private void onRetry(){
        // Touch forwarding is registered only while the foot bar has items and removed once it is
        // empty.
        if(pullToRefreshView != null) {
            if (!isFootBarEmpty()){
                pullToRefreshView.setDispatchInternalViewTouchEventListener(this);
            }else{
                pullToRefreshView.setDispatchInternalViewTouchEventListener(null);
            }
        }
    }

    public void showLoadingFooter(){
        if(!footerEnabled){
            return;
        }
        if (footerView != null){
            footerView.setVisibility(View.VISIBLE);
            footerProgressBar.setVisibility(View.VISIBLE);
            footerTipsView.setText(getString(R.string.str_data_loading));
        }
    }

    /**
     * Shows nothing when the mode has no end direction. Otherwise it uses the footer if one is
     * enabled, or a toast if not.
     */
    @Override
    public void hideLoading2() {
        noMoreData = true;
        if(PullToRefreshBase.Mode.BOTH == getPullMode() || PullToRefreshBase.Mode.PULL_FROM_END == getPullMode()){
            if(footerView != null && footerEnabled){
                footerView.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                footerTipsView.setText(getString(R.string.no_more_data));
            }else{
                ToastHelper.showToast(this,getString(R.string.no_more_data),Toast.LENGTH_SHORT);
            }
        }
    }

    public void hideLoadingFooter() {
        if(!footerEnabled){
            return;
        }
        if (footerView != null){
            // INVISIBLE rather than GONE keeps the footer's height reserved, so the list does not
            // jump when loading ends.
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onHeadDoubleTap(){
        VIEW contentView = pullToRefreshView.getRefreshableView();
        if(contentView instanceof AdapterView){
            ((AdapterView)contentView).setSelection(0);
        }else if (contentView instanceof ScrollView){
            ((ScrollView)contentView).smoothScrollTo(0, 0);
        }
    }
}
