/*
 * Shows a topic advert's name and description as text above the base page's images. The two text
 * views are found by bindViews during the base constructor and filled in setAdvContent.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;

/**
 * 话题展位
 */
public class AdViewTopicLayout extends AdViewPageLayout {
    private TextView titleView;
    private TextView contentView;

    public AdViewTopicLayout(Context context) {
        super(context);
    }

    public AdViewTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewTopicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_topic;
    }

    @Override
    public void bindViews(View contentView) {
        if (contentView != null) {
            titleView = (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_text);
            // this. is needed because the parameter contentView shadows the field of the same
            // name.
            this.contentView = (TextView) contentView.findViewById(R.id.id_text_content);
        }
    }

    @Override
    public void setAdvContent(AdvertCache adv) {
        super.setAdvContent(adv);
        // A null adv is checked here only after the base call has already tagged the images with
        // it.
        if (adv != null) {
            titleView.setText(adv.name);
            contentView.setText(adv.description);
        }
    }
}
