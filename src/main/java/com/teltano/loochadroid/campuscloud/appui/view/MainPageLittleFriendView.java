/*
 * Hosts a map under a vertical sliding panel that shows either a classmates list (mode 0) or a
 * nearby-groups list (mode 1), and routes button, popup, touch and dialog events to a
 * CampusMapPresenter. The constructor inflates the layout, wires every listener and attaches the
 * map's and user popup's presenters as sub-presenters. setTab only records the tab until onMapInit
 * assigns mapView; onMapInit then applies it through setMode, which swaps pages with showPage and
 * starts or stops their presenters. The first layout pass measures the panel into slidingHeight,
 * and setMode animates the panel only once that value is nonzero.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.MoodsDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyTabView;
import com.teltano.loochadroid.campuscloud.mvp.view.MapViewContract;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.controls.NewGroupNearbyControl;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.VerticalSlidingView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.view.PresenterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements many callback contracts so that the presenter, the sliding panel, the list pages, the
 * user popup and the mood dialog all call back into this one view; most callbacks forward to
 * getPresenter().
 */
public class MainPageLittleFriendView extends BaseLayout<CampusMapPresenter> implements MapViewContract, View.OnClickListener, NearbyTabView,
        NearbyTabView.NearbyTabListener, VerticalSlidingView.VerticalSlidingListener,LittleFriendView.LittleFriendClickListener,
        UserPopView.PopShowingListener,UserPopView.SimplePopShowingListener,View.OnTouchListener,MoodsDialog.MoodSendListener,StatisticManager.StatisticModel{

    private RelativeLayout clusterContainer;
    private VerticalSlidingView slidingView;
    /**
     * Anchor inside the sliding panel; each page added by showPage is laid out below it.
     */
    private View tempView;
    /**
     * Stays -1 until setMode runs; 0 shows the classmates page and 1 the group page, while other
     * values change only the panel scroll and status background.
     */
    private int mode = -1;
    /**
     * Stays null until onMapInit; setTab tests it to decide whether to defer the tab, and
     * recycleMap and the center button skip their work while it is null.
     */
    private CommonMapView mapView;
    /**
     * Both pages are created lazily in setMode and kept for reuse across tab switches.
     */
    private LittleFriendView littleFriendView;
    private NewGroupNearbyControl nearbyGroupControl;
    /**
     * Created lazily by showGroupCluster and attached to clusterContainer only while mode is 1.
     */
    private NearbyGroupClusterView groupCluster;
    private View clickableView;
    private UserPopView userPopView;
    private TitleMenu titleMenu;
    private ImageView searchButton;
    private ImageView groupDetailButton;
    private ImageView groupCreateButton;
    private ImageView showMapButton;
    private View refreshView;
    private ImageView centerLocationButton;
    private ImageView genderButton;
    private View dataLoadingView;
    private TextView loadingText;
    private View loadingProgressBar;
    /**
     * Background of the gender filter popup; its visibility serves as the popup's open or closed
     * state in onClick, onTouch and the animation end handler.
     */
    private View popupBgView;
    View genderAllView;
    View genderWomanView;
    View genderManView;
    private View touchCoverView;
    /**
     * Last location from updateLocation, replayed into pages that setMode creates later.
     */
    private LocationInfo dataSource;
    private MoodsDialog moodsDialog;
    /**
     * Tab requested before the map was ready; read by onMapInit, the first layout pass and
     * getTitleTabIndex.
     */
    private int pendingTab = 0;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only by showUserPopDelayed: obj is a Map holding the user under cache_user
                // and the coordinates under x and y, which are passed to dismissAt before the user
                // is set on the simple pop.
                case 100:
                    Map temp = (Map) msg.obj;
                    UserNearBy userNearBy = (UserNearBy) temp.get("cache_user");
                    Integer x = (Integer) temp.get("x");
                    Integer y = (Integer) temp.get("y");
                    userPopView.dismissAt(x, y);
                    userPopView.setUserNearBySimple(userNearBy);
                    break;
            }
        }

        ;
    };
    /**
     * Panel handle whose background tracks the slide: top_down when open or after setMode, top_up
     * when collapsed, top_sliding while sliding down.
     */
    private View slideStatusView;

    /**
     * Delegates to getTitleTabItemStrings, which returns an empty array in this class.
     */
    public CharSequence[] getTitleTabItems() {
        return getTitleTabItemStrings();
    }

    public MainPageLittleFriendView(Context context) {
        super(context);
        // All wiring happens here, so every field used by callbacks is set before the view is
        // attached.
        initViews();
    }

    private void initViews() {
        // Registered before inflation so the first layout pass after children exist is caught.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, on the first pass with a nonzero height; layoutReady blocks every
                // later pass.
                if (layoutReady == false && getHeight() > 0) {
                    layoutReady = true;
                    AppLogger.debug("dataView", "dataView.getMeasuredHeight() is ", slidingView.getMeasuredHeight());
                    // Once slidingHeight is nonzero, setMode animates the panel itself instead of
                    // leaving the first placement to this listener.
                    slidingHeight = slidingView.getMeasuredHeight();
                    // Pause position is 38% of the panel height, so a 1000 px panel pauses at 380
                    // px.
                    slidingView.setPausePosition((int) (slidingView.getMeasuredHeight() * 0.38f));
                    // Leaves 200 dp of panel for tab 0 and 250 dp for any other tab; with a 1000
                    // px panel and 200 dp converting to 400 px, it jumps without animation to 600.
                    int height = pendingTab == 0 ? 200 : 250;
                    slidingView.scrollToPosition(slidingHeight - StringUtils.dipToPixels(getContext(), height), false);
                }
            }
        });
        // Inflating into this view makes the findViewById calls below find the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_page_little_friend, this);
        clusterContainer = (RelativeLayout) findViewById(R.id.id_line);
        searchButton = (ImageView) findViewById(R.id.id_search_button);
        groupDetailButton = (ImageView) findViewById(R.id.id_group_detail);
        groupCreateButton = (ImageView) findViewById(R.id.id_group_create);
        showMapButton = (ImageView) findViewById(R.id.id_show_map);
        refreshView = findViewById(R.id.id_refresh);
        dataLoadingView = findViewById(R.id.id_data_loading);
        loadingProgressBar = findViewById(R.id.map_view_data_loading_progressbar);
        loadingText = (TextView) findViewById(R.id.id_data_loading_text);

        groupDetailButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        groupCreateButton.setOnClickListener(this);
        centerLocationButton = (ImageView) findViewById(R.id.id_center_location);
        genderButton = (ImageView) findViewById(R.id.id_select_gender);

        centerLocationButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);

        slidingView = (VerticalSlidingView) findViewById(R.id.id_vertical_sliding_view);
        slidingView.setSlidingListener(this);
        // The touch view is the drag handle for the panel; it also feeds onTouch.
        slidingView.setTouchView(slidingView.findViewById(R.id.id_vertical_sliding_touch_view));
        tempView = slidingView.findViewById(R.id.id_temp);

        slideStatusView = slidingView.findViewById(R.id.id_slide_status);

        clickableView = slidingView.findViewById(R.id.id_clickable_view);
        clickableView.setOnClickListener(this);
        popupBgView = findViewById(R.id.id_popup_bg);

        genderAllView = popupBgView.findViewById(R.id.id_gender_all);
        genderManView = popupBgView.findViewById(R.id.id_gender_man);
        genderWomanView = popupBgView.findViewById(R.id.id_gender_woman);
        genderAllView.setOnClickListener(this);
        genderManView.setOnClickListener(this);
        genderWomanView.setOnClickListener(this);

        showMapButton.setOnClickListener(this);
        // Must precede the addSubPresenter calls below, which go through getPresenter().
        setPresenter(new CampusMapPresenter());
        // This local shadows the field, which stays null until onMapInit, so setTab keeps
        // deferring tabs until then.
        CommonMapView mapView = (CommonMapView) findViewById(R.id.id_map_view);
        mapView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger down on the map closes both the full and the simple user pop;
                // returning false lets the map still handle the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userPopView.hide();
                    userPopView.hideSimplePop(false);
                }
                return false;
            }
        });
        getPresenter().addSubPresenter(mapView.getPresenter());

        userPopView = (UserPopView) findViewById(R.id.id_popup_add);
        getPresenter().addSubPresenter(userPopView.getPresenter());
        userPopView.setOnSimplePopShowingListener(this);
        userPopView.setOnPopShowingListener(this);
        touchCoverView = findViewById(R.id.id_touch_cover);
        // The touch cover and the panel handle share onTouch, which closes the gender popup on
        // touch.
        touchCoverView.setOnTouchListener(this);

        slidingView.findViewById(R.id.id_vertical_sliding_touch_view).setOnTouchListener(this);
    }

    @Override
    public void onMapInit() {
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        mapView.setVisibility(View.INVISIBLE);
        setMode(pendingTab);
    }

    @Override
    public void showUserPop(UserNearBy userNearBy, int x, int y) {
        // Hides the current full pop before showing it at the new point, so only one is shown.
        userPopView.hide();
        userPopView.showAt(x, y);
        userPopView.setUserNearBy(userNearBy);
    }

    @Override
    public void hideUserPop() {
        userPopView.hide();
    }

    @Override
    public void showUserPopDelayed(UserNearBy userNearBy, int x, int y) {
        // Starts the animated hide of the simple pop and schedules message 100 for when that
        // animation should end.
        userPopView.hideSimplePop(true);
        // the simple pop is shown again once the hide animation has finished
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 100;
        // Bundles the user and both coordinates into one object so the delayed handler receives
        // them together.
        Map temp = new HashMap();
        temp.put("cache_user", userNearBy);
        temp.put("x", x);
        temp.put("y", y);
        msg.obj = temp;
        messageHandler.sendMessageDelayed(msg, UserPopView.animationDuration);

    }

    @Override
    public boolean isSimplePopShowing() {
        // Reports false while the page is hidden, because onHide clears resumed, even if the
        // simple layout is still marked shown.
        return resumed && userPopView.getmSimpleLayout().isShown();
    }

    @Override
    public void hideSimplePop() {
        userPopView.hideSimplePop(false);
    }

    /**
     * Switches the panel page: scrolls to the tab's height, creates or reuses the page, closes the
     * user pops, swaps pages, sets the panel's front view, shows or hides the group cluster, then
     * updates buttons and the handle background.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Before the first layout pass slidingHeight is 0 and the layout listener does the first
        // placement, so scrolling here is skipped.
        if (slidingHeight != 0) {
            if (mode == 0) {
                slidingView.scrollToBottomOffset(StringUtils.dipToPixels(getContext(), 200), true);
            } else slidingView.scrollToBottomOffset(StringUtils.dipToPixels(getContext(), 250), true);
        }
        if (mode == 0) {
            if (littleFriendView == null) {
                littleFriendView = new LittleFriendView(getContext());
                littleFriendView.setLittleFriendClickListener(this);
            }
            if (dataSource != null) {
                littleFriendView.setLocationSource(dataSource);
            }
            userPopView.hide();
            userPopView.hideSimplePop(false);
            // nearbyGroupControl may still be null here; showPage skips null entries.
            showPage(littleFriendView, nearbyGroupControl);

            slidingView.setFrontView(littleFriendView.findViewById(R.id.id_vertical_sliding_front));
            // With mode 0, showGroupCluster only hides the cluster and its two buttons.
            showGroupCluster(false, null);
        } else if (mode == 1) {
            if (nearbyGroupControl == null) {
                nearbyGroupControl = new NewGroupNearbyControl(getContext());
                nearbyGroupControl.inflateContent(getContext());
                // Created once with a page limit of 10; a known location is fed to it, otherwise
                // it loads its first page without one.
                nearbyGroupControl.setLimit(10);
                nearbyGroupControl.initialize();
                if (dataSource != null) {
                    nearbyGroupControl.onLocationReceived(dataSource);
                } else {
                    nearbyGroupControl.loadFirstPage();
                }
            }
            userPopView.hide();
            userPopView.hideSimplePop(false);
            showPage(nearbyGroupControl, littleFriendView);
            slidingView.setFrontView(nearbyGroupControl);
            slidingView.setTouchView(slidingView.findViewById(R.id.id_vertical_sliding_touch_view));

            // The control's presenter is registered with this view's presenter on each switch to
            // mode 1.
            getPresenter().addSubPresenter(nearbyGroupControl.getPresenter());

            // Restores the cluster only if it was already attached; clicking the group detail
            // button is what first attaches it.
            if (groupCluster != null && groupCluster.getParent() != null)
                showGroupCluster(true, null);
        }
        updateButtonVisibility(mode);
        slideStatusView.setBackgroundResource(R.drawable.bg_little_friend_top_down);
    }

    /**
     * Mode 0 shows the gender filter and hides search and group detail; mode 1 does the reverse
     * and closes an open gender popup at once, without animation. Other modes change nothing.
     */
    private void updateButtonVisibility(int mode) {
        if (mode == 0) {
            searchButton.setVisibility(View.INVISIBLE);
            groupDetailButton.setVisibility(View.INVISIBLE);
            genderButton.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            searchButton.setVisibility(View.VISIBLE);
            groupDetailButton.setVisibility(View.VISIBLE);
            genderButton.setVisibility(View.INVISIBLE);
            if (popupBgView.getVisibility() == View.VISIBLE) {
                popupBgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adds v to the panel below tempView and detaches each of views that is a panel child,
     * starting v's presenter and pausing, stopping and unregistering theirs.
     */
    private void showPage(View v, View... views) {
        // Already attached and visible means already current, so presenters are not started twice.
        if (v.getParent() != null && v.isShown()) return;
        // Attached but not shown: it is removed so the add below does not fail on a view that
        // already has a parent.
        if (v.getParent() != null) slidingView.removeView(v);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, tempView.getId());
        // A negative top margin of dimen_5_dp makes the page overlap tempView by that amount.
        layoutParams
                .topMargin = -1
                * getResources().getDimensionPixelOffset(R.dimen.dimen_5_dp);
        slidingView.addView(v, layoutParams);
        // Starting the presenter also registers it under this view's presenter so it receives
        // later lifecycle events.
        if (v instanceof PresenterView && ((PresenterView) v).getPresenter() != null) {
            getPresenter().addSubPresenter(((PresenterView) v).getPresenter());
            ((PresenterView) v).getPresenter().onStart();
            ((PresenterView) v).getPresenter().onResume();
        }
        if (views != null)
            for (View view : views) {
                if (view != null && view.getParent() == slidingView) {
                    slidingView.removeView(view);
                }
                if (view instanceof PresenterView && ((PresenterView) view).getPresenter() != null) {
                    ((PresenterView) view).getPresenter().onPause();
                    ((PresenterView) view).getPresenter().onStop();
                    getPresenter().removePresenter(((PresenterView) view).getPresenter());
                }
            }
        // The new page is the top child, so the tap target and drag handle are raised above it;
        // without this the page would take their touches.
        clickableView.bringToFront();
        slidingView.findViewById(R.id.id_vertical_sliding_touch_view).bringToFront();
        slidingView.invalidate();
    }

    @Override
    public CommonMapView getMapView() {
        return mapView;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.id_clickable_view) {
            // Tapping the panel toggles between collapsed and the pause position from the layout
            // listener.
            if (slidingView.isCollapsed()) {
                slidingView.expandToPause(true);
            } else {
                slidingView.collapse(true);
            }
        } else if (id == R.id.id_search_button) {
            // Search needs the network; without it only a toast is shown.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastHelper.showToast(getContext(), getResources().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(getContext(), ActNewGroupSearch.class);
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        } else if (id == R.id.id_input_group) {
            if (mode == 0) {
            }
        } else if (id == R.id.id_center_location) {
            // Centering needs the map, which exists only after onMapInit.
            if (mapView != null) {
                getPresenter().centerLocation();
            }
        } else if (id == R.id.id_select_gender) {
            // Opening: both buttons take their joined backgrounds and the popup background
            // animates in; the items appear when that animation ends.
            if (popupBgView.getVisibility() == View.GONE || popupBgView.getVisibility() == View.INVISIBLE) {
                genderButton.setBackgroundResource(R.drawable.bg_map_input_gender_right);
                popupBgView.setBackgroundResource(R.drawable.bg_map_input_gender_left);
                startGenderItemAnimation(popupBgView, R.anim.anim_map_pop_bg_show);
            } else {
                if (popupBgView.getVisibility() == View.VISIBLE) {
                    // Closing: the woman item animates out first, the other two 15 ms later, and
                    // after 300 ms all three are hidden and the background animates out; its end
                    // handler sets it to GONE.
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startGenderItemAnimation(genderAllView, R.anim.anim_map_gender_item_hide);
                            startGenderItemAnimation(genderManView, R.anim.anim_map_gender_item_hide);
                        }
                    }, 15);
                    startGenderItemAnimation(genderWomanView, R.anim.anim_map_gender_item_hide);
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            genderAllView.setVisibility(View.INVISIBLE);
                            genderManView.setVisibility(View.INVISIBLE);
                            genderWomanView.setVisibility(View.INVISIBLE);
                            startGenderItemAnimation(popupBgView, R.anim.anim_map_pop_bg_hide);
                        }
                    }, 300);
                }
            }
        } else if (id == R.id.id_refresh) {
            startRefreshAnimation();
            getPresenter().refresh();
        } else if (id == R.id.id_gender_all || id == R.id.id_gender_man || id == R.id.id_gender_woman) {
            // Gender codes are 0 for all, 1 for men, 2 for women, the same mapping setGender uses.
            int gender = 0;
            int imgResId = R.drawable.ic_map_gender_all_new;
            if (id == R.id.id_gender_all) {
                titleMenu.setTitle(getContext().getString(R.string.hi_classmate), "");
            } else if (id == R.id.id_gender_man) {
                gender = 1;
                imgResId = R.drawable.ic_map_boy;
                titleMenu.setTitle(getContext().getString(R.string.hi_classmate), getContext().getString(R.string.campus_search_gender_man));
            } else if (id == R.id.id_gender_woman) {
                gender = 2;
                imgResId = R.drawable.ic_map_girl;
                titleMenu.setTitle(getContext().getString(R.string.hi_classmate), getContext().getString(R.string.campus_search_gender_woman));
            }
            genderButton.setImageResource(imgResId);
            // Only the classmates page filters by gender, and only once it exists.
            if (littleFriendView != null) {
                littleFriendView.getPresenter().onResult(gender);
            }
            startGenderItemAnimation(genderAllView, R.anim.anim_map_gender_item_hide);
            startGenderItemAnimation(genderWomanView, R.anim.anim_map_gender_item_hide);
            startGenderItemAnimation(genderManView, R.anim.anim_map_gender_item_hide);
            messageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startGenderItemAnimation(popupBgView, R.anim.anim_map_pop_bg_hide);
                }
            }, 300);
            getPresenter().setGender(gender);

        } else if (id == R.id.id_group_create) {
            // Creating a group needs a bound mobile number; otherwise the bind screen is opened.
            if (!AppHelper.isMobileBound()) {
                ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT);
                AppHelper.startBindActivity();
            } else {
                Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        } else if (id == R.id.id_group_detail) {
            // Keeps only Group items from the overlay list, so the cluster lists groups and drops
            // other markers.
            List<Group> list = new ArrayList<Group>();
            for (Object o : getPresenter().getOverlayItems()) {
                if (o instanceof Group) {
                    Group group = (Group) o;
                    list.add(group);
                }
            }
            showGroupCluster(true, list);
        } else if (id == R.id.id_show_map) {
            showGroupCluster(false, null);
        } else getPresenter().onViewClick(v);
    }

    /**
     * Shows or hides the group cluster together with the show-map and create buttons; the cluster
     * is built on the first call, even when hiding.
     */
    private void showGroupCluster(boolean show, List<Group> groups) {
        if (groupCluster == null) groupCluster = new NearbyGroupClusterView(getContext());
        // Outside mode 1 the cluster is only set GONE and stays attached, so switching back to
        // mode 1 can restore it.
        if (mode != 1) {
            if (groupCluster.getParent() != null && groupCluster.isShown()) {
                groupCluster.setVisibility(View.GONE);
            }

            showMapButton.setVisibility(View.GONE);
            groupCreateButton.setVisibility(View.GONE);
        } else if (!show) {
            // Removes the cluster and its presenter only if attached; the buttons are hidden only
            // in that case.
            if (clusterContainer.indexOfChild(groupCluster) != -1) {
                clusterContainer.removeView(groupCluster);
                getPresenter().removePresenter(groupCluster.getPresenter());

                showMapButton.setVisibility(View.GONE);
                groupCreateButton.setVisibility(View.GONE);
            }
        } else {
            // Attaches the cluster and its presenter once; later calls just make it visible.
            if (groupCluster.getParent() == null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                clusterContainer.addView(groupCluster, layoutParams);
                getPresenter().addSubPresenter(groupCluster.getPresenter());
            }
            groupCluster.setVisibility(View.VISIBLE);

            // Null keeps the groups set earlier, as when setMode restores the cluster.
            if (groups != null) {
                ((GroupClusterPresenter) groupCluster.getPresenter()).setGroups(groups);
            }
            showMapButton.setVisibility(View.VISIBLE);
            groupCreateButton.setVisibility(View.VISIBLE);
            // Raises both buttons above their siblings so the newly attached cluster does not
            // cover them.
            showMapButton.bringToFront();
            groupCreateButton.bringToFront();
            clusterContainer.requestLayout();
            clusterContainer.invalidate();
        }
    }

    /**
     * True between onShow and onHide.
     */
    boolean resumed = false;

    @Override
    public CharSequence[] getTabTitles() {
        // Order matches tab indices: 0 classmates, 1 groups.
        return new CharSequence[]{BaseApplication.getInstance().getString(R.string.id_hi_classmates_tab), BaseApplication.getInstance().getString(R.string.group)};
    }

    public String[] getTitleTabItemStrings() {
        return new String[0];
    }

    public int[] getTitleTabItemsDrawableLefts() {
        return new int[0];
    }

    public int[] getTitleTabItemsDrawableRights() {
        return new int[0];
    }

    @Override
    public int getTitleTabIndex() {
        int index = 1;
        if (mode == 0) index = 0;
        else if (mode == 1) index = 1;
        else index = pendingTab;
        return index;
    }

    @Override
    public NearbyTabView.TitleType getTitleType() {
        return NearbyTabView.TitleType.POPUP;
    }

    @Override
    public void setInvalidateListener(LoadMoreListener listener) {

    }

    @Override
    public void setTitleMenu(TitleMenu menu) {
        this.titleMenu = menu;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }


    ;

    @Override
    public void setTab(int tab) {
        if (mapView == null) {
            pendingTab = tab;
            getPresenter().setTab(tab);
        } else {
            switch (tab) {
                case 0:
                    setMode(tab);
                    getPresenter().setTab(tab);
                    // Overrides updateButtonVisibility for the gender button: tab 1 makes it GONE
                    // instead of INVISIBLE.
                    setMapIconVisibility(View.VISIBLE);
                    break;
                case 1:
                    setMode(tab);
                    getPresenter().setTab(tab);
                    setMapIconVisibility(View.GONE);
                    break;
            }
        }
        userPopView.setTag(R.id.id_index, tab);
    }

    @Override
    public void onTabRefresh() {
        // Clears before loading so the refreshed tab shows no stale items.
        getPresenter().clearData();
        getPresenter().loadData();
    }

    @Override
    public void recycleMap() {
        // Only acts once onMapInit has set the map.
        if (mapView != null) {
            mapView.beginLeftSwitch();
            mapView.setVisibility(View.INVISIBLE);
        }
    }

    private void setMapIconVisibility(int visibility) {
        genderButton.setVisibility(visibility);
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener l) {

    }

    @Override
    public void onTabReselected() {
    }

    @Override
    public void onSlideDown() {
        slideStatusView.setBackgroundResource(R.drawable.bg_little_friend_top_sliding);
    }

    @Override
    public void onSlideSettled() {
        if (slidingView.isCollapsed()) {
            slideStatusView.setBackgroundResource(R.drawable.bg_little_friend_top_up);
        } else {
            slideStatusView.setBackgroundResource(R.drawable.bg_little_friend_top_down);
        }
        onSlideOpenChanged(!slidingView.isCollapsed());
    }

    @Override
    public void onShow() {
        super.onShow();
        resumed = true;
        registerStatistic();
        if (nearbyGroupControl != null) {
            nearbyGroupControl.onResume();
        }
    }

    @Override
    public void onHide() {
        resumed = false;
        if (nearbyGroupControl != null) {
            nearbyGroupControl.onPause();
        }
        unregisterStatistic();
        super.onHide();
    }

    @Override
    public boolean interceptTabClick(int index) {
        return false;
    }

    /**
     * Both are written once by the first layout pass in initViews; setMode reads slidingHeight.
     */
    int slidingHeight = 0;
    boolean layoutReady = false;

    /**
     * Plays an animation on view; only the popup background's animation has effects: it disables
     * the gender button while running and at its end opens or closes the popup according to the
     * current visibility.
     */
    private void startGenderItemAnimation(View view, int animationID) {
        final int viewId = view.getId();
        final Animation anim = AnimationUtils.loadAnimation(getContext(), animationID);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (viewId == R.id.id_popup_bg) {
                    genderButton.setClickable(false);
                } else if (viewId == R.id.id_input_group) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewId == R.id.id_popup_bg) {
                    genderButton.setClickable(true);
                    // Opening: the background becomes visible only now, and the woman item follows
                    // the other two by 15 ms, mirroring the closing order.
                    if (popupBgView.getVisibility() == View.GONE || popupBgView.getVisibility() == View.INVISIBLE) {
                        popupBgView.setVisibility(View.VISIBLE);
                        genderAllView.setVisibility(View.VISIBLE);
                        genderManView.setVisibility(View.VISIBLE);
                        genderWomanView.setVisibility(View.INVISIBLE);
                        startGenderItemAnimation(genderAllView, R.anim.anim_map_gender_item_show);
                        startGenderItemAnimation(genderManView, R.anim.anim_map_gender_item_show);
                        messageHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                genderWomanView.setVisibility(View.VISIBLE);
                                startGenderItemAnimation(genderWomanView, R.anim.anim_map_gender_item_show);
                            }
                        }, 15);
                    } else if (popupBgView.getVisibility() == View.VISIBLE) {
                        // Closing: the background goes GONE, and 10 ms later the items are hidden
                        // and the gender button gets its lone background back.
                        popupBgView.setVisibility(View.GONE);
                        messageHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                genderAllView.setVisibility(View.INVISIBLE);
                                genderManView.setVisibility(View.INVISIBLE);
                                genderWomanView.setVisibility(View.INVISIBLE);
                                genderButton.setBackgroundResource(R.drawable.bg_map_gender_item);
                            }
                        }, 10);
                    }
                }
            }
        });
        view.startAnimation(anim);
    }

    @Override
    public void showLoading(String text) {
        dataLoadingView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (text != null) {
            loadingText.setText(text);
        } else {
            loadingText.setText(R.string.map_is_loading);
        }
    }

    @Override
    public void showEmptyState(String text) {
        dataLoadingView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        if (text != null) {
            loadingText.setText(text);
        } else {
            loadingText.setText(R.string.not_data);

        }
        if (mode == 1) {
            nearbyGroupControl.showLoadingState(1, text);
        }
    }

    @Override
    public void hideLoading() {
        dataLoadingView.setVisibility(View.GONE);
    }


    @Override
    public void updateLocation(final LocationInfo dataSourceParam) {
        this.dataSource = dataSourceParam;
        if (littleFriendView != null) {
            littleFriendView.setLocationSource(dataSourceParam);
        }
        if (nearbyGroupControl != null) {
            nearbyGroupControl.onLocationReceived(dataSourceParam);
        }
    }

    @Override
    public void setGender(int gender) {
        int imgResId = R.drawable.ic_map_gender_all_new;
        if (gender == 0) {
            titleMenu.setTitle(getContext().getString(R.string.hi_classmate), "");
        } else if (gender == 1) {
            imgResId = R.drawable.ic_map_boy;
            titleMenu.setTitle(getContext().getString(R.string.hi_classmate), getContext().getString(R.string.campus_search_gender_man));
        } else if (gender == 2) {
            imgResId = R.drawable.ic_map_girl;
            titleMenu.setTitle(getContext().getString(R.string.hi_classmate), getContext().getString(R.string.campus_search_gender_woman));
        }
        genderButton.setImageResource(imgResId);
        getPresenter().setGender(gender);
    }

    public void startRefreshAnimation() {
        // Only plays the spin animation; the refresh itself is requested separately in onClick.
        if (refreshView != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_little_friend_refresh);
            refreshView.startAnimation(anim);
        }
    }

    @Override
    public int getNoticeCount(int tab) {
        return 0;
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public String getModel() {
        return getClass().getSimpleName();
    }

    /**
     * Any exception from the statistics manager is printed and swallowed so onShow goes on.
     */
    public void registerStatistic() {
        try {
            StatisticManager.getInstance().startRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterStatistic() {
        try {
            StatisticManager.getInstance().endRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (genderButton.isClickable()) {
                if (popupBgView.getVisibility() == View.VISIBLE) {
                    startGenderItemAnimation(popupBgView, R.anim.anim_map_pop_bg_hide);
                }
            }
        }
        return false;
    }

    @Override
    public void setGroupsToList(List<Group> groups) {
        // Updates the list only while the cluster is attached and shown; otherwise the groups are
        // dropped.
        if (groupCluster != null && groupCluster.getParent() != null && groupCluster.isShown()) {
            ((GroupClusterPresenter) groupCluster.getPresenter()).setGroups(groups);
        }
    }

    @Override
    public UserPopView getUserPopView() {
        return userPopView;
    }

    @Override
    public void onPopShowing(boolean isShow) {
        // The full pop opens over the map, so the list slides down to leave it room.
        if (isShow) {
            slidingView.collapse(true);
        }
    }

    @Override
    public void onSimplePopShow(int x, int y) {
        // The small bubble fits beside its marker and needs no room.
    }

    @Override
    public void onSlideProgress() {
        // Offset is the negated scroll, so a scrollY of -300 gives an offset of 300.
        onSlidePositionChanged(slidingView.getMeasuredHeight(), -slidingView.getScrollY());
    }

    public void onSlidePositionChanged(int contentHeight, int offset) {
        getPresenter().onSlidePositionChanged(contentHeight, offset);
    }

    public void onSlideOpenChanged(boolean isOpen) {

        if(isOpen){
            getPresenter().onListExpanded();
        }else{
            getPresenter().onListCollapsed();
        }
    }

    /**
     * The dialog is built once and reused; its input and focus are cleared before each show, and
     * the mood values are refreshed.
     */
    public void showMoodsDialog(List<String> moodValues) {
        if (null == moodsDialog){
            moodsDialog = new MoodsDialog(getContext());
            moodsDialog.setSendListener(this);
        }

        moodsDialog.clearInputFocus();
        moodsDialog.clearInput();
        setMoodsValues(moodValues);
        moodsDialog.show();
    }

    @Override
    public void setMoodsValues(List<String> valuesList) {
        if(moodsDialog != null){
            moodsDialog.setMoods(valuesList);
        }
    }

    @Override
    public void onSend(String mood) {
        getPresenter().sendMood(mood);
    }

    @Override
    public void dismissMoodsDialog() {
        if(moodsDialog != null){
            moodsDialog.dismiss();
        }
    }

    @Override
    public void onSignClick() {
       showMoodsDialog(getPresenter().getMoodValues());
    }

    @Override
    public void onPickupClick() {
        getPresenter().pickup();
    }

    @Override
    public void onMoodClear() {
        getPresenter().clearMood();
    }


}
