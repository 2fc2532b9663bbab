/*
 * Base RelativeLayout for views in an MVP setup: it holds one presenter and links it back to this
 * view in setPresenter, and gives empty lifecycle callbacks for subclasses to override. It also
 * provides a loading/empty-message overlay made on first use, a Scroller-driven smooth scroll, a
 * swipe detector fed with single-pointer touches, and helpers that register the view with
 * StatisticManager under its simple class name.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.SwipeDetector;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.LifecycleView;
import com.teltano.mvp.view.MessageView;
import com.teltano.loochadroid.drawable.LoadingDrawable;

public class BaseLayout<P extends BasePresenter> extends RelativeLayout implements MessageView, LifecycleView, StatisticManager.StatisticModel {

    private Scroller scroller;
    private View loadingView;
    private TextView loadingText;
    private LoadingDrawable loadingDrawable;
    private P presenter;
    private SwipeDetector gestureTracker = new SwipeDetector();

    public BaseLayout(Context context) {
        super(context);
        this.beginLeftSwitch();
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.beginLeftSwitch();
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.beginLeftSwitch();
    }

    private void beginLeftSwitch() {
    	this.scroller = new Scroller(this.getContext(), new DecelerateInterpolator());
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    /**
     * The presenter must be non-null; it gets this view's context and this view before it is
     * stored for getPresenter().
     */
    public void setPresenter(P presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
    	// Only single-finger events go to the swipe detector; multi-touch events skip it but are
    	// still dispatched.
    	if (ev.getPointerCount() == 1){
    		gestureTracker.onTouchEvent(ev);
    	}
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
    }
    
	public void startScrollAnimation(int fromX, int fromY, int dx, int dy, int duration){
		scroller.startScroll(fromX, fromY, dx, dy, duration);
		// Starting the scroller only records the target; the invalidate makes the next frame call
		// computeScroll, which moves the view.
		postInvalidateOnAnimation();
	}
	
	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current offset and asks for another frame, until the
		// scroller reports it has finished.
		if (scroller.computeScrollOffset()){
			this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	public boolean isScrollFinished(){
		return scroller.isFinished();
	}

    @Override
    public void onCacheLoaded() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void refreshView() {
        AppLogger.debug(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    public void onActivityResult3(int param, int requestCode, Intent intent) {
    }

    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    private void showEmpty2(){
    	// An overlay tagged in the layout is reused first; otherwise one is inflated full size and
    	// tagged, so later calls find it. loadingText is looked up only in this first pass.
    	if(loadingView == null){
    		loadingView = findViewWithTag("dataloading_tag");
    		if(loadingView == null){
    			loadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_data_loading_view, this ,false);
    			addView(loadingView , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    			loadingView.setTag("dataloading_tag");
    		}
    		loadingView.setClickable(false);
    		loadingText = (TextView)loadingView.findViewById(R.id.id_loading_text);
    	}
    }
    
	@Override
	public void setTitle3(String title){
        showEmpty2();
        // bringToFront keeps the overlay above any children added after it was made.
        loadingView.bringToFront();
        if(!TextUtils.isEmpty(title)){
        	loadingText.setText(title);
        }else{
        	loadingText.setText(R.string.str_data_loading);
        }
        // A new spinning drawable is made for each call and shown to the left of the text.
        loadingDrawable = new LoadingDrawable(getResources(), R.drawable.ic_loading_circle_arrow);
        loadingText.setCompoundDrawablesWithIntrinsicBounds(loadingDrawable, null, null, null);
        loadingDrawable.start();
        loadingView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showMessage(String message) {
        showEmpty2();
        loadingView.bringToFront();
        if(!TextUtils.isEmpty(message)){
        	loadingText.setText(message);
        }else{
        	loadingText.setText(R.string.str_no_data);
        }
        // The message view has no icon, and any spinner from setTitle3 is stopped and dropped.
        loadingText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        loadingView.setVisibility(View.VISIBLE);

        if(loadingDrawable != null){
        	loadingDrawable.stop();
        	loadingDrawable = null;
        }
	}

	@Override
	public void hideLoading() {
		if(loadingDrawable != null){
			loadingDrawable.stop();
        	loadingDrawable = null;
		}
		// If the overlay was never made, only the drawable is cleaned up.
		if(loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	@Override
	public String getModel() {
		// The statistics key is the simple class name, so each subclass is recorded under its own
		// name.
		return getClass().getSimpleName();
	}

	public void startStatistic(){
		// Any Exception from StatisticManager is printed and swallowed, so it does not reach the
		// caller; the same holds for stopStatistic.
		try {
			StatisticManager.getInstance().startRecord(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopStatistic(){
		try {
			StatisticManager.getInstance().endRecord(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
