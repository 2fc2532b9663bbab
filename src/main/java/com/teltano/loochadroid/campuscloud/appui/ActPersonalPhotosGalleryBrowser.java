/*
 * Full-screen photo pager that a PhotoViewPresenter fills through showPhotoSimple, with an
 * "n/total" counter on top and an ExpandImageView used for the closing animation. Each page change
 * refreshes the counter, and reaching the last loaded page asks the presenter for more. The back
 * button, the back key and a tap on any photo all go through isToastShowing, which starts the exit
 * once. It either animates back from the first photo or simply finishes. The ExpandImageView is
 * given this activity as its animation callback, so onScrolled and onScrollEnd drive the switch
 * between the pager and the animated image.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.CustomViewPager;
import com.teltano.loochadroid.LoadableGalleryImageView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.ScrollListener;
import com.teltano.loochadroid.campuscloud.presenter.PagedListView;
import com.teltano.loochadroid.campuscloud.presenter2.PhotoViewPresenter;
import com.teltano.loochadroid.campuscloud.view.PhotoListView;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.loochadroid.ui.view.ExpandImageView;

import java.util.ArrayList;
import java.util.List;

public class ActPersonalPhotosGalleryBrowser extends SlidingContentActivity<PagedListView<PhotoListView>> implements ViewPager.OnPageChangeListener
        , View.OnClickListener, ScrollListener, PhotoListView{

    protected ImageView backButton;
    protected TextView photoNumView;
    protected ExpandImageView animImageView;
    protected PhotoPagerAdapter adapter;
    protected CustomViewPager viewPager;
    /**
     * Set on the first exit request so later taps or back presses don't restart the exit; read and
     * written only through the synchronized isLoggedIn and setExiting.
     */
    protected boolean exiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderHidden(true);
        setForegroundColor(0);
        setBodyLayout(R.layout.layout_gallery_imgs);
        setPresenter(new PhotoViewPresenter());
        // Must run after setBodyLayout, because it looks up the views of that layout.
        showToast();
        // Colours the view returned by getStatusBarTarget with the colour from getStatusBarColor.
        initStatusBarOnce();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.trans_gray;
    }

    @Override
    protected View getStatusBarTarget() {
        return findViewById(R.id.id_top_area);
    }

    /**
     * Finds the gallery views and connects the pager to a new adapter. The pager starts empty
     * until the presenter delivers photos.
     */
    private void showToast(){
        backButton = (ImageView) findViewById(R.id.id_back);
        photoNumView = (TextView) findViewById(R.id.id_photo_now_num);
        animImageView = (ExpandImageView) findViewById(R.id.iv_anim);
        backButton.setOnClickListener(this);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        animImageView.setAnimCallBack(this);
    }

    @Override
    public void showScroll(int nowSum,int totalSum) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(nowSum);  
        stringBuilder.append('/');  
        stringBuilder.append(totalSum);
        // For nowSum 3 and totalSum 15 the text is "3/15".
        SpannableString spanString = new SpannableString(stringBuilder.toString());
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(20,true);  
        // Only the characters of nowSum get the 20dip size (the true flag means dip units). In
        // "3/15" that is the range [0,1).
        spanString.setSpan(span, 0, String.valueOf(nowSum).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoNumView.setText(spanString);
    }

    @Override
    public void showPhotoSimple(List<PhotoSimpleInfo> photoSimpleInfoList, boolean isLoadMore) {
        adapter.updatePhotos(photoSimpleInfoList, isLoadMore);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {		
            case R.id.id_back:
            {
                isToastShowing();
                break;
            }		
        }
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int i) {
        // The total shown is the larger of the presenter's total and the loaded count. For
        // example, on index 4 with 5 photos loaded and a total of 12, the counter reads "5/12".
        showScroll(i + 1, getPresenter().getTotal() > adapter.getCount() ? getPresenter().getTotal() : adapter.getCount());
        // Selecting the last loaded page requests the next batch. In the example above, index 4
        // equals 5 - 1, so loadMore is called.
        if (i == adapter.getCount() - 1) {
            getPresenter().loadMore();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onScrolled(int status) {
        try {
            // Status 1 hides the animated image and brings the pager back.
            if (status == 1) {
                animImageView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                // The closing animation is only played when the first photo is showing. From any
                // other page the activity just finishes.
                if (viewPager.getCurrentItem() == 0) {
                    photoNumView.setVisibility(View.INVISIBLE);
                    animImageView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    animImageView.setAnimMode(2);
                } else {
                    onScrollEnd();
                }
            }
        } catch (Exception ex) {
            // Any failure while switching views falls back to closing the activity.
            onScrollEnd();
        }
    }

    @Override
    public void onScrollEnd() {
        finish();
    }

    protected class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener{
        List<PhotoSimpleInfo> photos;
        Context context;
        public PhotoPagerAdapter(Context context){
            this.context = context;
        }
        /**
         * A null list is ignored. A non-load-more call stores the caller's list itself, so later
         * load-more additions are appended to that same list. A load-more call needs an earlier
         * list to be present.
         */
        public synchronized void updatePhotos(List<PhotoSimpleInfo> photos,boolean isLoadMore){
            if(photos != null) {
                if (isLoadMore) {
                    List<PhotoSimpleInfo> tempList = new ArrayList<PhotoSimpleInfo>();
                    // New photos whose id already appears in the gallery are dropped. This costs
                    // one pass over the current list for each incoming photo.
                    for (PhotoSimpleInfo photo : photos) {
                        boolean isExist = false;
                        for (PhotoSimpleInfo galleryPhoto : this.photos) {
                            if (galleryPhoto.getId().equals(photo.getId())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            tempList.add(photo);
                        }
                    }
                    if (tempList.size() > 0) {
                        this.photos.addAll(tempList);
                    }
                }else {
                    this.photos = photos;
                }
                // Tells the pager to rebuild its pages after any accepted update, so the count and
                // the content stay in step.
                notifyDataSetChanged();
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh full-size image view that loads the photo's src. A click on it
            // starts the exit through the adapter's onClick.
            LoadableGalleryImageView imageView = new LoadableGalleryImageView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.load(photos.get(position).src);
            imageView.setTag(Integer.valueOf(position));
            container.addView(imageView);
            imageView.setOnClickListener(this);
            return imageView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so a plain equality
            // check is enough.
            return view.equals(object);
        }

        @Override
        public void onClick(View v) {
            isToastShowing();
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        // Returns zero for both entries, and the same is done for exit animations.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://注意，这部分不能return true
                // Back is turned into the exit path, which closes the screen itself. It returns
                // false instead of delegating to super.
                isToastShowing();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void showPhotoDetail(int x, int y, int width, int height, int background, int senderBackground, String url, int position) {
        // Prepares the animated image for a 300 ms transition without fading. The same colours and
        // url are given for both ends of the transition, so only the geometry differs.
        animImageView.setUseAlpha(false);
        animImageView.setAnimationDuration(300);
        animImageView.setTransitionInfo(x, y, width, height, 0, 0, background,
                senderBackground, background,
                senderBackground, 0, 0, background,
                senderBackground, background,
                senderBackground, url, url, position);
    }

    public synchronized boolean isLoggedIn() {
        return exiting;
    }
    
    public synchronized void setExiting(boolean logedIn) {
        exiting = logedIn;
    }
    
    /**
     * Only the first call changes state. It marks the screen as exiting and then runs the status-2
     * exit branch of onScrolled.
     */
    public void isToastShowing(){
        if(!isLoggedIn()){
            setExiting(true);
            onScrolled(2);
        }
    }

    @Override
    public void onRetry() {
        try{
            // Mode 1 is requested on retry. If that throws, the pager is shown again directly.
            animImageView.setAnimMode(1);
        }catch(Exception ex){
            animImageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }
}
