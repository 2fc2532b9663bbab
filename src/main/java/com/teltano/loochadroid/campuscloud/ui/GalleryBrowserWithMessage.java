/*
 * Photo pager that shows a caption for each page under an optional title. Captions come from the
 * cache_space_message list and are indexed by the pager's current item, so the list needs an entry
 * for every page. updateDetailText sizes the caption: long text gets a three-line view plus a
 * toggle that expands it. The toggle resets to collapsed each time a swipe settles.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class GalleryBrowserWithMessage extends GalleryBrowser implements ViewPager.OnPageChangeListener {

    private TextView titleView;
    private TextView messageView;
    private TextView moreView;
    private ArrayList<String> messages;
    private boolean expanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that the captions and title are available before the base
        // gallery builds its views.
        messages = getIntent().getStringArrayListExtra("cache_space_message");
        String title = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        if (!StringUtils.isBlank(title) && titleView != null) {
            titleView.setText(title);
        }
        // Posted so that it runs after layout, when messageView has its real width; before layout,
        // getWidth returns 0.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                updateDetailText();
            }
        });
    }

    @Override
    protected int showLoading() {
        // Supplies this screen's layout resource in place of the base gallery's.
        return R.layout.layout_image_pager_beauty_photo;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.id_image_title);
        messageView = (TextView) findViewById(R.id.id_image_detail_message);
        moreView = (TextView) findViewById(R.id.id_image_detail_more);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(initialIndex);
        setClickListeners(new View[]{moreView});
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_image_detail_more) {
            // Each tap flips between the collapsed and expanded caption and redraws it right away.
            expanded = !expanded;
            updateDetailText();
        }else {
            super.onClick(view);
        }
    }

    private void updateDetailText() {
        int index = viewPager.getCurrentItem();
        String message = messages.get(index);
        // A null caption leaves the text views as they were, including the previous page's text.
        if (message != null) {
            float widthOfText = messageView.getPaint().measureText(message);
            int displayWidth = messageView.getWidth() + messageView.getPaddingLeft() + messageView.getPaddingRight();
            // The toggle appears only when the caption is more than twice the view's width.
            // Example: 700 px of text in a 300 px view gives a ratio of 2.33, so the toggle shows
            // and the collapsed text is capped at 3 lines. 500 px gives 1.67, and the toggle is
            // hidden.
            if (displayWidth > 0 && widthOfText / displayWidth > 2) {
                //设置是否显示“展开”控件
                moreView.setVisibility(View.VISIBLE);
                if (expanded) {
                    messageView.setMaxLines(100);
                    moreView.setText("<<" + getString(R.string.close_up));
                }else {
                    messageView.setMaxLines(3);
                    moreView.setText(getString(R.string.open_up) + ">>");
                }
            }else {
                moreView.setVisibility(View.GONE);
            }
            messageView.setText(message);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * The caption refresh happens here rather than in onPageSelected. Once scrolling stops on a
     * page, that page's caption is shown collapsed.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                expanded = false;
                updateDetailText();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
