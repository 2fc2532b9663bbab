/*
 * Full-screen photo viewer that opens with an expand transition from a thumbnail, then shows a
 * swipeable pager of a user's photos with owner info, action buttons and a tag-selection popup.
 * The presenter drives it through the PersonalPhotoView callbacks: showPhotos fills the adapter,
 * setTabIndex positions the pager and records the opening page, and each onPageSelected hands the
 * new photo back to the presenter and asks it to reload details and tags, requesting more photos
 * at the last page. ExpandImageView reports through onScrolled, where state 1 reveals the pager
 * and state 2 runs the reverse transition or closes. The flags tagsShown, tagPopupOpen, exiting
 * and photoVisible are shared by the back key, touch handling and popup animations so these paths
 * do not overlap.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.ScrollListener;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter2.PersonalPhotoDetailPresenter;
import com.teltano.loochadroid.campuscloud.view.PersonalPhotoView;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.download.PhotoWallLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.PopupMenuWindow;
import com.teltano.loochadroid.ui.view.TagList;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import eu.masconsult.blurview.library.RelativeLayoutWithBluredBackground;

import java.util.ArrayList;
import java.util.List;

public class ActPersonalPhotoDetail extends SlidingContentActivity<com.teltano.loochadroid.campuscloud.presenter.PersonalPhotoView<PersonalPhotoView>>
        implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnTouchListener, ScrollListener, PersonalPhotoView,
        TagList.TagListItemClickListener, PopupMenuWindow.MenuCollapseListener {

    /**
     * Pager adapter that recycles page views: destroyItem puts detached pages into a pool and
     * instantiateItem reuses the first pooled view before inflating a new one. Each page view
     * carries its image view and its photo's thumb and source URLs as tags, so setPrimaryItem can
     * start the full-resolution load for the current page alone.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        Context context;
        ArrayList<CachePersonalPhoto> photos;
        /**
         * Pool of detached page views, filled by destroyItem and drained by instantiateItem.
         */
        List<View> recycledViews;
        /**
         * Last object given to setPrimaryItem; it starts null, so getCurrentImageView must only be
         * called after the pager has set a primary item.
         */
        private FrameLayout currentView;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
            photos = new ArrayList<CachePersonalPhoto>();
            recycledViews = new ArrayList<View>();
        }

        /**
         * A null list is ignored and the current contents stay. With isAppend false the list is
         * replaced, with true it grows, e.g. 10 photos plus an appended 5 gives 15 pages;
         * notifyDataSetChanged makes the pager re-read getCount.
         */
        public void setPhotos(ArrayList<CachePersonalPhoto> photos, boolean isAppend) {
            if (photos == null) {
                return;
            }
            if (!isAppend) {
                this.photos.clear();
            }
            this.photos.addAll(photos);
            notifyDataSetChanged();
        }

        public ArrayList<CachePersonalPhoto> getPhotos() {
            return photos;
        }

        @Override
        public int getCount() {
            return photos.size() == 0 ? 0 : photos.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only the page the pager treats as current gets the full source URL; neighbours kept
            // alive by setOffscreenPageLimit(1) keep showing just their thumbnail.
            currentView = (FrameLayout) object;
            if (currentView != null) {
                // These tags were written in instantiateItem for the photo now bound to this view.
                String urlThumb = (String) currentView.getTag(R.id.id_thumb);
                String urlReal = (String) currentView.getTag(R.id.id_photo);
                PhotoWallLoadableImageView imageView = (PhotoWallLoadableImageView) currentView
                                .getTag(R.id.id_image);
                imageView.loadWithThumb(urlReal, urlThumb);
            }
        }

        public PhotoWallLoadableImageView getCurrentImageView() {
            return (PhotoWallLoadableImageView) currentView.findViewById(R.id.id_image);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = null;
            // The oldest pooled view is reused and removed from the pool so it cannot be handed to
            // two pages.
            if (recycledViews.size() != 0) {
                child = recycledViews.get(0);
                recycledViews.remove(0);
            } else {
                child = createItemView();
            }
            // Params are set on every bind because item views are inflated with a null parent and
            // so carry no layout params of their own.
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            PhotoWallLoadableImageView imageView = (PhotoWallLoadableImageView) child
                            .getTag(R.id.id_image);
            CachePersonalPhoto photo = photos.get(position);
            // Loading null first clears the image left over from the view's previous photo before
            // the new thumbnail is requested.
            imageView.loadImage(null);
            imageView.loadImage(photo.thumb);
            // Stored on the view so setPrimaryItem can later pick the right URLs even after the
            // view has been recycled.
            child.setTag(R.id.id_thumb, photo.thumb);
            child.setTag(R.id.id_photo, photo.source);
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The removed view goes back to the pool for the next instantiateItem.
            recycledViews.add((View) object);
        }

        private View createItemView() {
            View child = LayoutInflater.from(context).inflate(
                            R.layout.layout_personal_photo_detail_item, null);
            // The image view is cached as a tag so binding does not repeat the lookup. Item views
            // report touches to the activity's onTouch, which only acts on events from a view with
            // the pager's id.
            child.setTag(R.id.id_image,
                            (PhotoWallLoadableImageView) child.findViewById(R.id.id_image));
            child.setOnTouchListener(ActPersonalPhotoDetail.this);
            return child;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

    }

    private PhotoPagerAdapter pagerAdapter;
    /**
     * Page the viewer was opened on, set by setTabIndex; -1 until then. onScrolled(2) compares the
     * current page with it to choose between the collapse animation and a direct finish.
     */
    private int lastPosition = -1;

    private ExpandImageView expandImageView;
    private RelativeLayout topAreaLayout;
    private RelativeLayout allInfoLayout;
    private RelativeLayout infoLayout;
    private TextView nameText;
    private TextView schoolText;
    private TextView favourCountText;
    private TextView photoNowNumText;
    private UserAvatarLoadableImageView avatarView;
    private View noneView1;
    private View noneView2;
    private View noneView3;
    private TextView hiText;
    private ViewPager photoPager;
    private TagList tagList;
    private PopupMenuWindow tagPopup;
    private TextView moreTagsText;
    private TextView buzzingCareText;
    private TextView distanceText;
    private ImageView backView;
    private RelativeLayout imageRootLayout;
    /**
     * Set by showPersonalPhoto; isLoggedIn reads it to choose which action views to show.
     */
    private boolean isOwner = false;
    private View topBarBackground;

    /**
     * Whether the tag popup is showing; read through the synchronized showToast and written
     * through setTagsShown.
     */
    private boolean tagsShown = false;
    /**
     * Set once the exit transition has started so the back button and back key cannot start it
     * again.
     */
    private boolean exiting = false;
    /**
     * True while the popup is idle and a back press or dismissPopup may act; false during a
     * dismiss animation and after the back key has started exiting.
     */
    private boolean tagPopupOpen = false;
    /**
     * Taps on the pager are forwarded to the presenter only while this is true; showPagerView sets
     * it, the exit fade clears it and setLoading overwrites it.
     */
    private boolean photoVisible = false;
    private RelativeLayout tagsRoot;
    private RelativeLayout tagBackground;
    private RelativeLayoutWithBluredBackground blurredTagsLayout;
    private float downX;
    private float downY;
    /**
     * Paging touch slop in pixels, taken from ViewConfiguration in onCreate.
     */
    private int touchSlop;
    /**
     * Set once the current gesture moves beyond touchSlop; reset on every ACTION_UP.
     */
    private boolean scrolling = false;
    /**
     * Time of the last pager tap, used for the 500 ms debounce in onTouch.
     */
    private long lastTapTime = 0;

    @Override
    protected int getStatusBarColor() {
        return com.teltano.loochadroid.campuscloud.R.color.trans_gray;
    }

    @Override
    protected View getStatusBarTarget(){
        return findViewById(com.teltano.loochadroid.campuscloud.R.id.id_top_area);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        setFrameMode(0);
        // The body layout must be set before hideToast, which looks up every view from it.
        setBodyLayout(R.layout.layout_expand_img);
        this.setPresenter(new PersonalPhotoDetailPresenter());
        this.hideToast();
        // Read after the views are bound; onTouch compares finger movement against it.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));
    }

    /**
     * Binds all views, wires click listeners, builds the tag list and popup, and attaches the
     * pager and adapter; it depends on the layout set in onCreate.
     */
    private void hideToast() {
        imageRootLayout = (RelativeLayout) this.findViewById(R.id.rl_img_root);
        backView = (ImageView) this.findViewById(R.id.id_back);
        topAreaLayout = (RelativeLayout) this.findViewById(R.id.id_top_area);
        allInfoLayout = (RelativeLayout) this.findViewById(R.id.id_ll_all_info);
        infoLayout = (RelativeLayout) this.findViewById(R.id.id_rl_info);
        favourCountText = (TextView) this.findViewById(R.id.id_favour_count);
        nameText = (TextView) this.findViewById(R.id.id_name);
        schoolText = (TextView) this.findViewById(R.id.id_school);
        expandImageView = (ExpandImageView) this.findViewById(R.id.eiv_draw);
        photoNowNumText = (TextView) this.findViewById(R.id.id_photoNowNum);
        avatarView = (UserAvatarLoadableImageView) this.findViewById(R.id.id_avatar);
        topBarBackground = this.findViewById(R.id.bg_top_bar);

        noneView1 = this.findViewById(R.id.view_none1);
        noneView2 = this.findViewById(R.id.view_none2);
        noneView3 = this.findViewById(R.id.view_none3);

        moreTagsText = (TextView) this.findViewById(R.id.id_photo_detail_more_tags);
        buzzingCareText = (TextView) this.findViewById(R.id.id_photo_detail_buzzing_care);
        distanceText = (TextView) this.findViewById(R.id.id_photo_detail_distance);
        hiText = (TextView) this.findViewById(R.id.id_hi);

        expandImageView.setAnimCallBack(this);
        expandImageView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(this);
        moreTagsText.setOnClickListener(this);
        buzzingCareText.setOnClickListener(this);
        distanceText.setOnClickListener(this);
        hiText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        expandImageView.requestFocus();

        if (tagList == null) {
            tagsRoot = (RelativeLayout) getLayoutInflater().inflate(
                            R.layout.layout_tags, null, false);
            tagList = (TagList) tagsRoot.findViewById(R.id.tag_list);
            // Popup height is the screen height minus 220 dp, but at least 320 dp. Example at
            // density 3 on a 1920 px screen: 1920 - 660 = 1260, above the 960 minimum, so 1260; at
            // density 1.5 on an 800 px screen: 800 - 330 = 470, below 480, so 480.
            int popupHeight = BaseApplication.getInstance()
                    .getScreenHeight() - StringUtils.dipToPixels(this, 220);
            int minHeight = StringUtils.dipToPixels(this, 320);
            popupHeight = popupHeight > minHeight ? popupHeight : minHeight;
            tagList.setMaxHeight(popupHeight);
            blurredTagsLayout = (RelativeLayoutWithBluredBackground) tagsRoot.findViewById(R.id.id_ll_tags);
            tagBackground = (RelativeLayout) tagsRoot.findViewById(R.id.id_bg);
            tagList.setTagListItemClickListener(this);
        }
        if (tagPopup == null) {
            tagPopup = new PopupMenuWindow(tagsRoot);
            tagPopup.setMenuCollapseListener(this);
            // Marks the newly created popup as idle so the first back press or dismissPopup is
            // handled.
            tagPopupOpen = true;
            tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setTagsShown(false);
                    // Restores the idle state after any dismissal, including ones not started by
                    // dismissPopup, so the next back press is handled again.
                    tagPopupOpen = true;
                }
            });
        }
        photoPager = (ViewPager) this.findViewById(R.id.id_view_pager);
        // One page on each side stays instantiated; those pages show thumbnails until they become
        // primary.
        photoPager.setOffscreenPageLimit(1);
        pagerAdapter = new PhotoPagerAdapter(this);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        photoPager.setOnTouchListener(this);
        // The info area stays hidden until showPagerView reveals it after the enter transition.
        allInfoLayout.setVisibility(View.GONE);

    }

    @Override
    public void showEditInfo(int startX, int startY, int startW, int startH, int endX, int endY,
                    int endW, int endH, int r, int g, int b, int textEndH, int endHH,
                    int startOffsetY, int photoW, int photoH, String photoPath,
                    String thumbPhotoPath, int index) {
        expandImageView.setTransitionInfo(startX, startY, startW, startH, endX, endY, endW, endH, r,
                        g, b, textEndH, endHH, startOffsetY, photoW, photoH, photoPath,
                        thumbPhotoPath, index);
        // If the enter transition cannot start, the pager is shown at once instead.
        try {
            expandImageView.setAnimMode(1);
        } catch (Exception e) {
            showPagerView();
        }
    }

    @Override
    public ViewPager onRetry() {
        return photoPager;
    }

    @Override
    public void setCurrentIndex(int index) {
        // The index is applied directly as a View visibility constant.
        photoPager.setVisibility(index);
    }

    @Override
    public void showPhotoList(List<CachePhotoTag> photoTags, int selectedCount, int maxCheckNum) {
        // hideToast already builds tagList during onCreate, so this branch only builds it (with a
        // 200 dp offset) if that has not happened.
        if (tagList == null) {
            tagsRoot = (RelativeLayout) getLayoutInflater().inflate(
                            R.layout.layout_tags, null, false);
            tagList = (TagList) tagsRoot.findViewById(R.id.tag_list);
            int popupHeight = BaseApplication.getInstance()
                    .getScreenHeight() - StringUtils.dipToPixels(this, 200);
            int minHeight = StringUtils.dipToPixels(this, 320);
            popupHeight = popupHeight > minHeight ? popupHeight : minHeight;
            tagList.setMaxHeight(popupHeight);
            blurredTagsLayout = (RelativeLayoutWithBluredBackground) tagsRoot.findViewById(R.id.id_ll_tags);
            tagBackground = (RelativeLayout) tagsRoot.findViewById(R.id.id_bg);
            tagList.setTagListItemClickListener(this);
        }
        // The presenter supplies the tags and how many are already selected; the maximum is what
        // TagList reports back through onTagClick's exceed flag.
        tagList.setListWithCount(photoTags, selectedCount);
        tagList.setMaxCheckedCount(maxCheckNum);
    }

    @Override
    public void showPhotos(ArrayList<CachePersonalPhoto> photos, boolean isAppend) {
        pagerAdapter.setPhotos(photos, isAppend);
    }

    @Override
    public void setTabIndex(int position) {
        // lastPosition is assigned after setCurrentItem, so a page selection dispatched during
        // that call still sees the old value and skips isLoggedIn in onPageSelected.
        photoPager.setCurrentItem(position, false);
        lastPosition = position;
    }

    @Override
    public void showPersonalPhoto(CachePersonalPhoto photo) {
        // The owner sees spacer views instead of actions (see isLoggedIn); for other users the hi
        // button's text and icon depend on whether FriendProcessor2 reports the user as blocked.
        if (LoochaSettings.getLoginUserId().equals(photo.userId)) {
            isOwner = true;
        } else {
            if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(photo.userId)) {

                hiText.setText(R.string.send_personal_message);
                hiText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.ic_photo_detail_send_msg), null, null);
            } else {
                hiText.setText(R.string.pickup_ta);
                hiText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                                R.drawable.ic_photo_detail_hi), null, null);
            }
            isOwner = false;
        }
        String name = photo.userName;

        FriendCache friendCache = new FriendCache(photo.userId, name, null);
        // The display name is shortened by StringUtils.truncateBytes with a limit of 12 and the
        // one_char_with_three_dot string as suffix.
        nameText.setText(StringUtils.truncateBytes(
                        friendCache.getDisplayName(), 12,
                        getResources().getString(R.string.one_char_with_three_dot), false));

        schoolText.setText(photo.userSchoolName);
        avatarView.loadImage(photo.userAvatar);
        // Refreshes the buzzing button's state for this photo's user.
        showNote(photo.userId);
    }

    @Override
    public void showPhotoAt(int visibility, CachePhotoTag photoTag, boolean sorted) {
        // Value 1 asks the presenter to mark the tag checked, 2 to uncheck it; any other value
        // does nothing. The current adapter items and maximum count are passed along.
        if (visibility == 1) {
            getPresenter().updateTagState(photoTag.tagId, true,
                            ((TagList.TagListAdapter) tagList.getAdapter()).getItems(),
                            tagList.getMaxCheckedCount(), sorted);
        } else if (visibility == 2) {
            getPresenter().updateTagState(photoTag.tagId, false,
                            ((TagList.TagListAdapter) tagList.getAdapter()).getItems(),
                            tagList.getMaxCheckedCount(), sorted);
        }
    }

    @Override
    public void showPhoto(CachePhotoTag photoTag, boolean clickable) {
        if (photoTag != null && tagList != null) {
            // Tag views are found by their CachePhotoTag tag. onTagClick disables the view before
            // sending a select or remove request, and this method is how it is enabled again.
            View view = tagList.findViewWithTag(photoTag);
            if (view != null) {
                view.setClickable(clickable);
                view.setEnabled(clickable);
            }
        }
    }

    @Override
    public void showNameAndId(String photoCount, String good) {
        // An empty count falls back to "1"; an empty favour value clears the text.
        if (!TextUtils.isEmpty(photoCount)) {
            photoNowNumText.setText(getString(R.string.message_photos_count, photoCount));
        } else {
            photoNowNumText.setText(getString(R.string.message_photos_count, "1"));
        }
        if (!TextUtils.isEmpty(good)) {
            favourCountText.setText(good);
        } else {
            favourCountText.setText("");
        }
    }

    /**
     * 设置头像、昵称、照片总数、赞图标
     *
     * @param index 0：可见，8
     */
    @Override
    public void setSelectedIndex(int index) {
        // The index is a View visibility constant, e.g. View.GONE hides all four views together.
        allInfoLayout.setVisibility(index);
        topAreaLayout.setVisibility(index);
        topBarBackground.setVisibility(index);
        photoNowNumText.setVisibility(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ArrayList<CachePersonalPhoto> photos = pagerAdapter.getPhotos();
        // Positions past the end of the list are ignored.
        if (pagerAdapter == null || photos == null || position >= photos.size()) {
            return;
        }
        showPersonalPhoto(photos.get(position));
        // Clears the count and favour texts until the presenter reloads them for the newly
        // selected photo.
        showNameAndId("", "");
        // Before setTabIndex has run, owner views are not toggled here; showPagerView applies them
        // once the pager appears.
        if (lastPosition != -1) {
            isLoggedIn();
        }
        getPresenter().setPhoto(photos.get(position));
        // Dropping the previous detail keeps the old photo's data from being used while
        // loadPhotoAndTags fetches the new one.
        getPresenter().setPhotoDetail((PhotoDetail) null);
        getPresenter().loadPhotoAndTags();
        // Reaching the last page asks for more photos, e.g. with 20 photos loaded this triggers at
        // position 19.
        if (position == (photos.size() - 1)) {
            getPresenter().showMorePhotos();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 显示照片
     */
    private void showPagerView() {
        // Runs when the enter transition reports state 1 or fails to start; it swaps the
        // transition view for the pager and enables tap forwarding.
        expandImageView.setVisibility(View.GONE);
        photoPager.setVisibility(View.VISIBLE);
        isLoggedIn();
        setSelectedIndex(View.VISIBLE);
        photoVisible = true;
    }

    @Override
    public void onScrolled(int state) {
        // ExpandImageView reports through this callback after setAnimCallBack in hideToast; state
        // 2 is also sent by the back button and back key to start exiting.
        if (state == 1) {
            showPagerView();
        } else if (state == 2) {
            // The collapse animation back to the thumbnail is played only when the user is still
            // on the page they opened and the photo was not fetched by id (fromPm), which brings no
            // start geometry; otherwise the screen closes directly.
            if (photoPager.getCurrentItem() == lastPosition && !getPresenter().isFromPm()) {

                expandImageView.setVisibility(View.VISIBLE);
                photoPager.setVisibility(View.GONE);
                // The info area and back button fade out over 300 ms with the same animation; only
                // then does the collapse run, and if it cannot start the screen closes.
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(300);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Tap forwarding stops as soon as the fade begins.
                        photoVisible = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setSelectedIndex(View.GONE);
                        // Clearing the background lets the screen underneath show through during
                        // the collapse.
                        imageRootLayout.setBackgroundColor(Color.TRANSPARENT);
                        try {
                            expandImageView.setAnimMode(2);
                        } catch (Exception e) {
                            finish();
                        }
                    }
                });
                allInfoLayout.startAnimation(alphaAnim);
                backView.startAnimation(alphaAnim);
            } else {
                finish();
            }
        }
    }

    /**
     * Switches between the action buttons shown for another user's photo and the spacer views
     * shown for the owner, based on isOwner.
     */
    @Override
    public void isLoggedIn() {
        if (!isOwner) {
            noneView1.setVisibility(View.GONE);
            noneView2.setVisibility(View.GONE);
            noneView3.setVisibility(View.GONE);
            buzzingCareText.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            hiText.setVisibility(View.VISIBLE);
        } else {
            noneView1.setVisibility(View.VISIBLE);
            noneView2.setVisibility(View.VISIBLE);
            noneView3.setVisibility(View.VISIBLE);
            buzzingCareText.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE);
            hiText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPhotoCount(int resId) {
        // The screen closes first; a non-zero resource id is then shown as a toast through the
        // application context.
        this.finish();
        if (resId != 0) {
            ToastHelper.showToast(getApplicationContext(), getString(resId), 0, 1);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Lets the presenter turn tap forwarding on or off.
        photoVisible = loading;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                // Only the first press starts the exit transition.
                if (!exiting) {
                    onScrolled(2);
                    exiting = true;
                }
                break;
            case R.id.id_avatar:
            // These three ids, like the distance view, are handed to the presenter's onResult.
            case R.id.id_hi:
            case R.id.id_detail:
                getPresenter().onResult(v.getId());
                break;
            case R.id.id_photo_detail_more_tags:
                showTagPopup();
                break;
            case R.id.id_photo_detail_buzzing_care:
                getPresenter().buzzFriend();
                break;
            case R.id.id_photo_detail_distance:
                getPresenter().onResult(R.id.id_photo_detail_distance);
                break;
            default:
                break;
        }
    }

    @Override
    public void showNote(String userAccount) {
        // An empty account leaves the button as it is; otherwise a missing VisitorDao entry
        // selects the plain buzzing icon and text, an existing one the already-buzzed variant.
        if (!TextUtils.isEmpty(userAccount)) {
            if (ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(userAccount) == null) {
                buzzingCareText.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.ic_photo_detail_buzzing, 0, 0);
                buzzingCareText.setText(getString(R.string.vibration_remind));
            } else {
                buzzingCareText.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.ic_photo_detail_buzzing_un, 0, 0);
                buzzingCareText.setText(getString(R.string.vibration_remind_already));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showTagPopup() {
        // With an empty tag list a toast is shown and PhotoTagDao is asked to refresh, and the
        // popup stays closed; otherwise the popup opens only if it is not already showing.
        if (tagList != null && ((TagList.TagListAdapter) tagList.getAdapter()).getItems().size() == 0) {
            ToastHelper.showToast(this, getString(R.string.have_no_all_tag), 0, 1);
            ProcessorRegistry.getProcessor(PhotoTagDao.class).refresh();
        } else if (!showToast()) {
            setTagsShown(true);
            // Normally hideToast has already created the popup; this builds it with the same
            // listeners if not.
            if (tagPopup == null) {
                tagPopup = new PopupMenuWindow(tagsRoot);
                tagPopupOpen = true;
                tagPopup.setMenuCollapseListener(this);
                tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setTagsShown(false);
                        tagPopupOpen = true;
                    }
                });
            }
            tagPopup.setAnimationStyle(0);
            // The popup is anchored to the info area and shifted up by a full screen height.
            tagPopup.showAsDropDown(allInfoLayout, 0, -BaseApplication.getInstance().getScreenHeight());
            tagPopup.update();
            // The pivot at bottom centre matches the ScaleAnimation pivot (0.5, 1.0 relative to
            // self), so the panel grows up out of the bottom.
            blurredTagsLayout.setPivotX(blurredTagsLayout.getWidth() * 0.5f);
            blurredTagsLayout.setPivotY(blurredTagsLayout.getHeight());
            blurredTagsLayout.setVisibility(View.INVISIBLE);
            // The tag list stays hidden while the panel scales up and is shown in onAnimationEnd.
            tagList.setVisibility(View.INVISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            scaleAnimation.setDuration(500);
            // Keeps the final full scale after the animation ends.
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tagList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            blurredTagsLayout.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setDuration(500);
            // The background fades in over the same 500 ms as the panel's scale-up.
            tagBackground.startAnimation(alphaAnim);
        }
    }

    @Override
    public void onScrollEnd() {
        // Called when the collapse transition has finished, so the screen closes.
        finish();
    }

    @Override
    public void onTagClick(CachePhotoTag tag, boolean exceed) {
        // exceed comes from TagList when the maximum number of checked tags is already reached;
        // the toast states that maximum.
        if (exceed) {
            ToastHelper.showToast(this, getString(R.string.can_only_select_num_of_tags,
                            tagList.getMaxCheckedCount()), 0, 1);
        } else {
            // Offline, the presenter is asked to put the tag back to its current flagged state,
            // undoing the toggle shown in the list.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastHelper.showToast(this, getString(R.string.network_error_try_later), 0);
                getPresenter().updateTagState(tag.tagId, tag.flagged,
                                ((TagList.TagListAdapter) tagList.getAdapter()).getItems(),
                                tagList.getMaxCheckedCount(), false);
            } else {
                // The tag view is disabled until the presenter answers, which ends in showPhoto
                // enabling it again.
                showPhoto(tag, false);
                // The flag decides the request: an unflagged tag is selected, a flagged one is
                // removed.
                if (!tag.flagged) {
                    getPresenter().selectTag(tag);
                } else {
                    getPresenter().removeTag(tag);
                }
            }
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        // No window animations on enter or exit; the visible transitions come from
        // ExpandImageView.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // With the popup showing and idle, back animates it closed. Otherwise, if idle, the exit
        // transition starts once and tagPopupOpen becomes false, so later back presses do nothing
        // until a popup dismissal sets it true. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showToast() && tagPopupOpen) {
                this.dismissPopup();
            } else if (tagPopupOpen) {
                if (!exiting) {
                    onScrolled(2);
                    exiting = true;
                }
                tagPopupOpen = false;
            }
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events from a view with the pager's id are examined.
        if (v.getId() == R.id.id_view_pager) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!scrolling) {
                    float curX = event.getX();
                    float curY = event.getY();
                    // During a move, either axis counts: with touchSlop 24, a move from x 100 to x
                    // 70 is 30 > 24, so the gesture becomes a swipe.
                    if (Math.abs(curX - downX) > touchSlop || Math.abs(curY - downY) > touchSlop) {
                        scrolling = true;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!scrolling) {
                    float curX = event.getX();
                    float curY = event.getY();
                    // On release the signed difference is compared, e.g. downX 100, up at 130 with
                    // slop 24 gives 30 > 24, so the release is not treated as a tap.
                    if ((curX - downX) > touchSlop || (curY - downY) > touchSlop) {
                        scrolling = true;
                    }
                }
                // a release without a swipe counts as a tap; taps closer than 500 ms are ignored
                if (photoVisible && !scrolling) {
                    long currentTapTime = System.currentTimeMillis();
                    if (currentTapTime - lastTapTime > 500) {
                        getPresenter().onResult(-1);
                    }
                    // The time is updated even for ignored taps, so a run of quick taps keeps
                    // suppressing: after a tap that fires, taps 300 ms and then 400 ms later are
                    // both ignored.
                    lastTapTime = currentTapTime;
                }
                // Cleared so the next gesture starts as a potential tap.
                scrolling = false;
            }
        }
        // Returning false leaves the events to the ViewPager, so swiping still works.
        return false;
    }

    @Override
    public void dismissPopup() {
        // tagPopupOpen is false during the 400 ms close animation, so repeated calls are ignored;
        // the animation end dismisses the popup and restores the idle state.
        if (tagPopupOpen) {
            tagPopupOpen = false;
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            scaleAnimation.setDuration(400);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    tagList.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tagPopup.dismiss();
                    setTagsShown(false);
                    tagPopupOpen = true;
                }
            });
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(400);
            tagBackground.startAnimation(alphaAnim);
            blurredTagsLayout.startAnimation(scaleAnimation);
        }
    }

    /**
     * Returns whether the tag popup is showing; synchronized together with setTagsShown.
     */
    public synchronized boolean showToast() {
        return tagsShown;
    }

    public synchronized void setTagsShown(boolean isShown) {
        this.tagsShown = isShown;
    }
}
