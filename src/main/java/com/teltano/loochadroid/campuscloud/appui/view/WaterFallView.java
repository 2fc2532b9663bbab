/*
 * Shows a waterfall grid driven by an AdvertiseFragment presenter, with an ad banner and a
 * draggable menu image that opens a screening dialog. showEmpty2 binds the touch layout and menu
 * image and places the image 260dp above the screen bottom. It also attaches the AdView's
 * presenter to the page presenter as a sub-presenter; setAdvertise and setAdViewVisiable act on
 * those views afterwards. Statistics stop on pause and start on onHide. Opening the side panel
 * pauses the presenter and turns grid sliding on, and closing it reverses both.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.presenter2.AdvertiseFragment;
import com.teltano.loochadroid.campuscloud.view.AdvertiseSelectView;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView2;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.adapter.CacheWaterfallAdapter;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public class WaterFallView extends WaterFallBaseNew<AdvertiseView2, GenericListView<List<CachedSpaceMessage>, AdvertiseView2>> implements View.OnClickListener,
        MainPageBaseView.PageLifecycle, Expandable, AdVisibilityListener, AdvertiseView2
        , AdvertiseSelectView.AdvertiseFilter, StatisticManager.StatisticModel,
        HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {

    @Override
    protected GenericListView createPresenter() {
        return newPresenter();
    }

    private ImageView menuImage;
    private boolean expanded;
    private ScreeningDialog screeningDialog;
    private AdView adView;
    private TouchEventAbsoluteLayout touchLayout;

    public WaterFallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_waterfall;
    }

    @Override
    protected void showEmpty2() {
        touchLayout = (TouchEventAbsoluteLayout) findViewById(R.id.id_touch);
        menuImage = (ImageView) findViewById(R.id.menu_image);
        touchLayout.setTouchView(menuImage);
        touchLayout.setOnMoveView(menuImage);
        touchLayout.setCallback(this);
        // Raised above its siblings so the draggable menu image is drawn over the grid.
        touchLayout.bringToFront();
        // For example, on a 1920-pixel-high screen where dipToPixels turns 260 into 780, the menu
        // image starts at y = 1140.
        int defY = BaseApplication.getInstance().getScreenHeight() - StringUtils.dipToPixels(getContext(), 260);
        // View.setY exists only from Honeycomb on. Older versions write the y coordinate into the
        // AbsoluteLayout params instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuImage.setY(defY);
        } else {
            AbsoluteLayout.LayoutParams pp = (AbsoluteLayout.LayoutParams) menuImage.getLayoutParams();
            pp.y = defY;
        }
        // Attaching the ad view's presenter lets the page presenter drive the ad list along with
        // the grid.
        adView = (AdView) findViewById(R.id.id_ad_view);
        ((AdvertiseFragment) getPresenter()).addSubPresenter(adView.getPresenter());
    }

    @Override
    public void setAdViewVisiable(boolean flag) {
        // Both views are null-checked because this can be called before showEmpty2 has bound them.
        if (adView != null) {
            adView.setVisibility(flag ? VISIBLE : GONE);
        }
        if (menuImage != null) {
            menuImage.setVisibility(flag ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdvertise(List<Advertise> ads) {
        // A null or empty list leaves the ads already on the banner unchanged.
        if (ads != null && !ads.isEmpty()) {
            adView.setAdList(ads);
        }
    }

    @Override
    public void pause() {
        // Statistics stop before the base pause runs. onHide below starts them again only after
        // the base onHide has finished.
        stopStatistic();
        super.pause();
    }

    @Override
    public void onHide() {
        super.onHide();
        startStatistic();
    }

    protected AdvertiseFragment newPresenter() {
        return new AdvertiseFragment();
    }

    @Override
    protected com.teltano.loochadroid.ui.adapter.CacheWaterfallAdapter getWaterFallAdapter() {
        // The adapter is built over the shared gridView with a fromWhere of 0 and a start offset
        // of 0.
        com.teltano.loochadroid.ui.adapter.CacheWaterfallAdapter adapter = new CacheWaterfallAdapter(getContext(), gridView, null);
        adapter.setFromWhere(0);
        adapter.setStartOffset(0);
        return adapter;
    }

    @Override
    public void onItemAction(int position, Object item) {
    }

    @Override
    public void expand() {
        ((AdvertiseFragment) getPresenter()).refreshData();
        this.expanded = true;
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public void onItemClick(View v) {
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_image) {
            showScreeningDialog();
        }
    }

    private void showScreeningDialog() {
        // The dialog is created lazily on first use and reused on later clicks.
        if (screeningDialog == null) {
            screeningDialog = new ScreeningDialog(getContext());
        }
        screeningDialog.show();
    }

    @Override
    public boolean accept(Advertise advertise) {
        boolean flag = false;
        if (advertise != null) {
            flag = true;
            AdvertCache ad = (AdvertCache) advertise.data;
            ((AdvertiseFragment) getPresenter()).openAdvert(ad);
        }
        return flag;
    }

    @Override
    public void onPageShown() {
        if (gridView != null) {
            gridView.setBackground(false);
        }
    }

    @Override
    public void onPageHidden() {
        if (gridView != null) {
            gridView.setBackground(true);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        gridView.setViewSlide(true);
        ((AdvertiseFragment) getPresenter()).onPause();
    }

    @Override
    public void onPanelClosed(View panel) {
        gridView.setViewSlide(false);
        ((AdvertiseFragment) getPresenter()).onResume();
    }
}
