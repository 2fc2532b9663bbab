/*
 * A concrete waterfall built on WaterFallBase: it gets data from a NetworkWaterfallPresenter, its
 * views from layout_waterfall_boll, and a bitmap loaded from assets for the pull header. It
 * reports no last-item id.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.presenter2.WaterfallPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.NetworkWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.view.WaterfallView;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter2;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

import java.util.List;

public class WaterFallBoll extends WaterFallBase<WaterfallView, GenericListView<List<WaterFallItem2>, WaterfallView>> implements WaterfallView {

    @Override
    protected GenericListView createPresenter() {
        return createDataPresenter();
    }

    public WaterFallBoll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallBoll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallBoll(Context context) {
        super(context);
    }
    private ImageView headImage;
    @Override
    protected void showEmpty2(){
        super.showEmpty2();
        headImage = (ImageView) findViewById(R.id.id_pulltorefresh_head);
        Bitmap bitmap = BitmapUtils.loadAssetBitmap("image_ball_area_h_t.jpg");
        if (bitmap != null) {
            headImage.setImageBitmap(bitmap);
        }
    }
    protected WaterfallPresenter<WaterfallView> createDataPresenter() {
        return new NetworkWaterfallPresenter();
    }
    @Override
    protected WaterFallAdapter2 getWaterFallAdapter() {
        // gridView is already set here, because getPullToRefreshBase looks it up before calling
        // this method; the column count and item offset are passed through as they are.
        WaterFallAdapter2 adapter2 = new WaterFallAdapter2(getContext(), gridView, null);
        adapter2.setColumnCount2(-1);
        adapter2.setItemOffset(0);
        return adapter2;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_waterfall_boll;
    }

    @Override
    public String getLastItemId() {
        return null;
    }
}
