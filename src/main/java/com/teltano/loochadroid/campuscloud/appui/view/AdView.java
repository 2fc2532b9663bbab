/*
 * Shows a looping, auto-scrolling banner of ads in a ViewPager whose height is a fixed fraction of
 * its width. With two or more ads, the adapter adds a copy of the last ad before the first and a
 * copy of the first ad after the last. When a scroll settles on either copy, the pager jumps
 * without animation to the matching real page, so swiping never reaches an end. A Handler moves
 * forward one page every four seconds while the pager is idle; pause stops it and onHide restarts
 * it. Taps on ad pages arrive through attach and are passed to the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.ViewAttacher;
import com.teltano.loochadroid.campuscloud.presenter.ContextEntryView;
import com.teltano.loochadroid.campuscloud.presenter2.HomeItemClickHandler;
import com.teltano.loochadroid.campuscloud.view.AdvertiseSelectView;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.view.AdViewGameLayout;
import com.teltano.loochadroid.ui.view.AdViewGroupLayout;
import com.teltano.loochadroid.ui.view.AdViewGroupListLayout;
import com.teltano.loochadroid.ui.view.AdViewPageLayout;
import com.teltano.loochadroid.ui.view.AdViewRankingsLayout;
import com.teltano.loochadroid.ui.view.AdViewTopicLayout;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.util.AdvertiseLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告页面
 */
public class AdView extends BaseLayout<ContextEntryView<Context, AdvertiseSelectView>> implements ViewAttacher, AdvertiseSelectView, AdvertiseLoader.AdvertiseListener {
    private final static String TAG = AdView.class.getSimpleName();
    /**
     * Holds only the real ads; the adapter's wrap-around pages map back into this list by index.
     */
    private List<Advertise> adList = new ArrayList<Advertise>();
    private AdViewPager pager;
    private AdPagerAdapter pagerAdapter;
    private PagerNumberView pagerNumber;
    /**
     * Page views keyed by adapter position and reused by instantiateItem. The cache is cleared
     * whenever a new list is applied.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    private AdvertiseLoader adListLoader;
    private AdvertiseSelectView.AdvertiseCallback listener;

    /**
     * The adapter position most recently selected or stepped from by auto-scroll.
     */
    private int currentIndex = 0;
    /**
     * The latest ViewPager scroll state; an auto-scroll step moves the pager only when this is
     * idle.
     */
    private int scrollState = 0;
    private boolean autoScrollEnabled = true;
    /**
     * Stays true until the first non-empty list is applied. After that, new lists go through
     * AdvertiseLoader.
     */
    private boolean first = true;
    /**
     * 高度
     */
    private float scale = 0.28125f;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context, attrs);
    }

    /**
     * Uses the same lock on this object that setAdList holds around the loader.
     */
    public synchronized boolean isFirst() {
        return first;
    }

    public synchronized void setFirst(boolean first) {
        this.first = first;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the width times scale. With the default 0.28125, a 1080px-wide
        // view is 303px tall (303.75, truncated).
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * scale), MeasureSpec.EXACTLY));
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_ad_view, this);
        pager = (AdViewPager) this.findViewById(R.id.ad_pager);
        pagerNumber = (PagerNumberView) this.findViewById(R.id.id_campus_pager);
        // Shows four pages until updatePager sets the count from the list.
        pagerNumber.setPageCount(4);
        pagerNumber.setCurrentPager(0);
        pagerAdapter = new AdPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int realIndex = 0;
                // Wrap-around copies light the first or last dot. With 3 ads (5 pages), position 4
                // lights dot 0, position 0 lights dot 2, and position 2 lights dot 1.
                if (position >= pagerAdapter.getCount() - 1) {
                    pagerNumber.setCurrentPager(0);
                } else if (position <= 0) {
                    pagerNumber.setCurrentPager(adList.size() - 1);
                } else {
                    pagerNumber.setCurrentPager(position - 1);
                }
                currentIndex = position;
                if (listener != null) {
                    // Uses the same position-to-ad mapping as the adapter's instantiateItem.
                    if (position == 0) {
                        realIndex = adList.size() - 1;
                    } else if (position == adList.size() + 1) {
                        realIndex = 0;
                    } else {
                        realIndex = position - 1;
                    }
                    Advertise advertise = adList.get(realIndex);
                    listener.onAdvertise(advertise);
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The jump happens only when scrolling is idle, so moving from a copy to its
                    // real page is not visible. With 3 ads, settling on 0 moves to 3 and settling
                    // on 4 moves to 1.
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(pagerAdapter.getCount() - 2, false);
                    } else if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        pager.setCurrentItem(1, false);
                    }
                    // Restarts the four-second countdown after every settled scroll, whether
                    // manual or automatic.
                    beginLeftSwitch();
                }
            }
        });
        // Applies the empty starting list, so the adapter begins with zero pages and first stays
        // true.
        this.setAdList(adList);
        this.setPresenter(new HomeItemClickHandler());
    }

    /**
     * 隐藏显示页码
     */
    public void setPagerNumberVisible(boolean bVisible) {
        if (bVisible) {
            pagerNumber.setVisibility(View.VISIBLE);
        } else {
            pagerNumber.setVisibility(View.GONE);
        }
    }

    public void setAdList(List<Advertise> adList) {
        // A first non-empty list is shown at once. Later lists go to AdvertiseLoader, which
        // applies them through onAdsReady. An empty first list leaves first set, so the next list
        // is also applied directly.
        if (isFirst()) {
            setAdListFinal(adList);
            if (adList != null && adList.size() > 0) {
                setFirst(false);
            }
        } else {
            synchronized (this) {
                // The loader is created on first need and reused for all later updates.
                if (adListLoader == null) {
                    adListLoader = new AdvertiseLoader(this);
                }
                adListLoader.updateAds(adList);
            }
        }

    }

    public void setAdListFinal(List<Advertise> adList) {
        this.adList.clear();
        this.adList.addAll(adList);
        // Cached views belong to the old list, so they are dropped before the adapter is notified.
        this.viewCache.clear();
        updatePager(this.adList);
        // Does nothing unless there are at least two ads.
        beginLeftSwitch();
    }

    @Override
    public void onAdsReady(List<Advertise> adList) {
        this.setAdListFinal(adList);
    }

    public AdViewPager getAdViewPager() {
        return pager;
    }

    private void updatePager(List<Advertise> adList) {
        pagerNumber.setPageCount(adList.size());
        pagerAdapter.notifyDataSetChanged();
        if (adList.size() > 0) {
            // Position 1 is the first real ad when copies exist. With a single ad there is only
            // one page, and ViewPager clamps the position to 0.
            pager.setCurrentItem(1, false);
        }
    }

    private View createAdView(Advertise advertise) {
        AdViewPageLayout pageLayout;
        AdvertCache data = null;
        // Data that is not an AdvertCache leaves data null, and null is still passed to setAdv.
        if (advertise.data != null && advertise.data instanceof AdvertCache) {
            data = (AdvertCache) advertise.data;
        }
        // Bits are checked in this order, so bit 2 wins over bit 1, and the 80 test comes before
        // the bit 64 test.
        if ((advertise.type & 2) == 2) {
            pageLayout = new AdViewPageLayout(getContext());
        } else if ((advertise.type & 1) == 1) {
            pageLayout = new AdViewRankingsLayout(getContext());
        } else if ((advertise.type & 4) == 4) {
            pageLayout = new AdViewGameLayout(getContext());
        } else if ((advertise.type & 32) == 32) {
            pageLayout = new AdViewTopicLayout(getContext());
        } else if ((advertise.type & 80) == 80) {
            pageLayout = new AdViewGroupListLayout(getContext());
        } else if ((advertise.type & 64) == 64) {
            pageLayout = new AdViewGroupLayout(getContext());
        } else {
            pageLayout = new AdViewPageLayout(getContext());
        }
        // Registers this view as the page's callback; attach is the callback method defined here.
        pageLayout.setCallBack(this);
        pageLayout.setAdv(data);
        return pageLayout;
    }


    /**
     * Runs a two-step timer. Message 1 schedules message 2 four seconds later, and message 2
     * advances one page with animation. The next cycle starts from onPageScrollStateChanged once
     * that scroll settles.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    this.sendEmptyMessageDelayed(2, 4 * 1000);
                    break;
                case 2:
                    // If a drag is in progress, this step is skipped and nothing new is queued
                    // until the scroll goes idle again.
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        currentIndex = pager.getCurrentItem();
                        pager.setCurrentItem(currentIndex + 1, true);
                    }
                    break;
            }
        }
    };

    private void beginLeftSwitch() {
        // Auto-scroll needs at least two ads. Pending step messages are removed first, so the new
        // countdown replaces the old one.
        if (autoScrollEnabled && adList.size() > 1) {
            autoScrollHandler.removeMessages(2);
            autoScrollHandler.sendEmptyMessage(1);
        }
    }

    private void showEmpty2() {
        // Turns auto-scroll off until onHide turns it back on, and removes both kinds of pending
        // message.
        autoScrollEnabled = false;
        autoScrollHandler.removeMessages(2);
        autoScrollHandler.removeMessages(1);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Turns auto-scroll back on and restarts the countdown.
        autoScrollEnabled = true;
        beginLeftSwitch();
    }

    @Override
    public void pause() {
        super.pause();
        showEmpty2();
    }

    @Override
    public void attach(View v) {
        // Only views that carry an AdvertCache under R.id.content are forwarded, with the view's
        // id as the click id.
        AdvertCache advertCache = (AdvertCache) v.getTag(R.id.content);
        if (advertCache != null)
            this.getPresenter().onItemClick(v.getId(), advertCache);
    }

    class AdPagerAdapter extends PagerAdapter {
        /**
         * Counts how many upcoming getItemPosition calls should report POSITION_NONE after a data
         * change.
         */
        private int lastCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Records the page count, so that up to that many existing pages are reported as
            // changed and rebuilt.
            lastCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (lastCount > 0) {
                lastCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The views at position 1 and at the last real position stay cached, because the pager
            // jumps to them from the copy pages. With 3 ads, these are positions 1 and 3.
            if (position != 1 && position != adList.size()) {
                viewCache.remove(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem " + position);
            // The tag is tied to the position, so an older view for the same slot can be found in
            // the container.
            String advTagname = "adView" + position;
            View view = viewCache.get(position);
            int realIndex = 0;
            // With 3 ads, position 0 shows ad 2, positions 1–3 show ads 0–2, and position 4 shows
            // ad 0. With 1 ad, the only page, position 0, shows ad 0.
            if (position == 0) {
                realIndex = adList.size() - 1;
            } else if (position == adList.size() + 1) {
                realIndex = 0;
            } else {
                realIndex = position - 1;
            }

            if (view == null) {
                view = createAdView(adList.get(realIndex));
                view.setTag(advTagname);
            } else {
                // A cached view gets the current ad's data again. The cast holds because every
                // createAdView branch builds an AdViewPageLayout or a subclass of it.
                if (adList.get(realIndex).data != null && adList.get(realIndex).data instanceof AdvertCache) {
                    AdvertCache advCache = (AdvertCache) adList.get(realIndex).data;
                    AdViewPageLayout advLayout = (AdViewPageLayout) view;
                    advLayout.setAdv(advCache);
                }
            }
            // A view with this tag that is still attached, including the cached view itself, is
            // removed first so it is never added twice.
            View tempV = container.findViewWithTag(advTagname);
            container.removeView(tempV);
            container.addView(view);
            viewCache.put(position, view);

            return view;
        }

        @Override
        public int getCount() {
            if (adList == null || adList.isEmpty()) {
                return 0;
            } else {
                // A single ad gets one page with no copies; n ads get n+2 pages, so 3 ads give 5.
                return adList.size() == 1 ? 1 : adList.size() + 2;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


}
