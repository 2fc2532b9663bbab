/*
 * Shows a pull-to-refresh ranking list under a row of five tab images, and switches the list among
 * tab ids 0, 1, 2, 3, 4 and 6. The base class runs the loading through the getters overridden
 * here: adapter, query and update token and URI, and selection args. Each of these branches on
 * currentTab, so currentTab must be set before a load starts. Tab 2 uses a message-rank adapter
 * and message URIs, while the other five tabs share the user-rank adapter class and rank-type
 * URIs. Adapters are cached per tab, only a tab's first visit fetches its first page, and after
 * each switch or finished request the header shows the user's own rank stored in shared
 * preferences under the tab id.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterMessageRank;
import com.teltano.loochadroid.ui.adapter.AdapterUserRanks;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

/**
 * Listens for clicks on the five tab images itself; onClick maps each image to a tab id.
 */
public class UserRankControl extends AbstractControlPullToRefresh implements View.OnClickListener{
    private static final String logTag = UserRankControl.class.getSimpleName();

    /**
     * One image per clickable tab; setCurrentTabIconView gives exactly the current tab's image its
     * selected icon and background, and the others their plain ones.
     */
    private ImageView praiseImage;
    private ImageView spaceImage;
    private ImageView giftImage;
    private ImageView creditImage;
    private ImageView pkImage;
    /**
     * Labels under the tab images; the current tab's label gets size 14 and color -1, every other
     * label size 13 and color -419430401.
     */
    private TextView praiseMost;
    private TextView spaceMost;
    private TextView giftMost;
    private TextView creditMost;
    private TextView pkMost;
    /**
     * headTitle shows the current tab's title string; headOther and rankLevel show the user's
     * weekly rank only when updateSelfRankInfo finds a nonzero stored count for the tab.
     */
    private TextView headTitle;
    private TextView headOther;
    private TextView rankLevel;
    /**
     * Inflated lazily by getHeadView and then reused, so every call returns the same view.
     */
    private View headView;

    /**
     * False until the first onHide, which then performs the first tab selection; onSaveState can
     * set it from a saved bundle so that selection is skipped.
     */
    private boolean initialized = false;
    /**
     * The tab id that every getter and helper switches on; ids with no case, such as 5, match no
     * branch and leave the getters at their defaults.
     */
    private int currentTab = 0;
    /**
     * Keyed by tab id and filled lazily by getLoadContentAdapter, so returning to a tab reuses its
     * adapter instead of creating a new one.
     */
    private SparseArray<CheckableCursorAdapter> adapterCache = new SparseArray<>();
    /**
     * True for a tab until loadCurrentTab has requested its first page, then false; only
     * initTabNeedsLoad sets entries back to true.
     */
    private SparseArray<Boolean> tabNeedsLoad = new SparseArray<>();

    public UserRankControl(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(Context context){
        super.inflateContent(context);
        praiseImage=(ImageView)findViewById(R.id.id_praise_image);
        spaceImage = (ImageView)findViewById(R.id.id_space_image);
        giftImage = (ImageView)findViewById(R.id.id_gift_image);
        creditImage = (ImageView)findViewById(R.id.id_credit_image);
        pkImage = (ImageView)findViewById(R.id.id_pk_image);
        praiseMost = (TextView)findViewById(R.id.id_praise_most);
        spaceMost = (TextView)findViewById(R.id.id_space_most);
        giftMost = (TextView)findViewById(R.id.id_gift_most);
        creditMost = (TextView)findViewById(R.id.id_credit_most);
        pkMost = (TextView)findViewById(R.id.id_pk_most);
        headTitle = (TextView) findViewById(R.id.id_campus_head_title);
        headOther = (TextView) findViewById(R.id.id_campus_head_other);
        rankLevel = (TextView) findViewById(R.id.id_rank_level);
        // Both stay hidden until updateSelfRankInfo finds a nonzero stored rank for the current
        // tab.
        headOther.setVisibility(View.INVISIBLE);
        rankLevel.setVisibility(View.INVISIBLE);
        // No image is registered for tab 4, so that tab can only be reached through setTabSelected
        // or setSelectedTabId.
        setOnClickListener(
                praiseImage, spaceImage, giftImage, creditImage,
                pkImage
        );
        // Marks every known tab id as needing its first load before any tab can be selected.
        initTabNeedsLoad();
    }

    /**
     * Only records the tab: no view changes and no load. Before the first onHide this picks the
     * tab that onHide opens; for example setSelectedTabId(3) makes the first onHide call
     * setTabSelected(3).
     */
    public void setSelectedTabId(int tabId) {
        currentTab = tabId;
    }

    /**
     * For each known id, currentTab is assigned before the icon restyle and the load, because both
     * read currentTab rather than a parameter. An unknown id such as 5 changes nothing. Each case
     * passes its own title string to the header.
     */
    public void setTabSelected(int tabId) {
        switch (tabId) {
            case 0:
                this.currentTab = 0;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_praise_most);
                break;
            case 1:
                this.currentTab = 1;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_gift_most);
                break;
            case 2:
                this.currentTab = 2;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_hot_message);
                break;
            case 3:
                this.currentTab = 3;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_credit_most);
                break;
            case 4:
                this.currentTab = 4;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_message_most);
                break;
            case 6:
                this.currentTab = 6;
                setCurrentTabIconView(false);
                setCurrentRankAdapter(R.string.campus_pk_message);
                break;
        }
    }

    /**
     * Writes the current initialized flag into the given bundle under "initialized", the key
     * onSaveState reads, before delegating to the base class.
     */
    @Override
    public void onRestoreState(Bundle bundle) {
        bundle.putBoolean("initialized", this.initialized);
        super.onRestoreState(bundle);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        // The presenter hands in the activity's saved state, which is null on a first start.
        if (bundle != null) {
            // A bundle without the key yields false, so the first onHide still selects and loads a
            // tab.
            this.initialized = bundle.getBoolean("initialized");
        }
    }

    /**
     * Only the first call does work beyond the base class: it sets initialized, selects
     * currentTab, which restyles icons and loads that tab's first page or resets its data, and
     * fills the self-rank header. Later calls leave this control's state untouched.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (!this.initialized) {
            this.initialized = true;
            setTabSelected(currentTab);
            updateSelfRankInfo();
        }
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // BOTH lets the list be pulled from the top and the bottom; clearSelectionArgs sends the
        // adapter's row count as the offset when the other branches do not apply.
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * Registers this control as the listener of each given view; a null entry would throw a
     * NullPointerException.
     */
    protected void setOnClickListener(View... clickId) {
        for (View tmp : clickId) {
            tmp.setOnClickListener(this);
        }
    }
    /**
     * Only these six ids get entries; loadCurrentTab unboxes the lookup directly, so it depends on
     * currentTab being one of them.
     */
    private void initTabNeedsLoad() {
        tabNeedsLoad.put(0, true);//praise
        tabNeedsLoad.put(2, true);//space
        tabNeedsLoad.put(1,true);//gift
        tabNeedsLoad.put(3,true);//credit
        tabNeedsLoad.put(4,true);//message
        tabNeedsLoad.put(6,true);//pk
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh_ranks;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        CheckableCursorAdapter adapter = adapterCache.get(currentTab);
        if (adapter == null) {
            switch (currentTab) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 6:
                    adapter = new AdapterUserRanks(getContext());
                    break;
                case 2:
                    adapter = new AdapterMessageRank(getContext());
                    break;
            }
            adapterCache.put(currentTab, adapter);
        }
        return adapter;
    }

    @Override
    public View getHeadView() {
        if (headView == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_user_rank_header_view, null);
        }
        return headView;
    }

    @Override
    public int getAsyncQueryToken() {
        int token = -1;
        switch (currentTab) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
                token = 9120;
                break;
            case 2:
                token = 9200;
                break;
        }
        AppLogger.debug(logTag, "getAsyncQueryToken - token: ", token, " current tab: ", currentTab);
        return token;
    }

    @Override
    public Uri getAsyncQueryUri() {
        Uri uri = null;
        switch (currentTab) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
                uri = CampusUris.RANK_TYPE_QUERY;
                break;
            case 2:
                uri = CampusUris.RANK_MESSAGE_QUERY;
                break;
        }
        AppLogger.debug(logTag, "getAsyncQueryUri - uri: ", uri.toString(), " mCurrentRankTab: ", currentTab);
        return uri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        int token = -1;
        switch (currentTab) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
                token = 9121;
                break;
            case 2:
                token = 9201;
                break;
        }
        AppLogger.debug(logTag, "getAsyncUpdateToken - token: ", token, " current tab: ", currentTab);
        return token;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        Uri uriRet = null;
        switch (currentTab){
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
                uriRet = CampusUris.RANK_TYPE_UPDATE;
                break;
            case 2:
                uriRet = CampusUris.RANK_MESSAGE_UPDATE;
                break;
        }
        AppLogger.debug(logTag, "getAsyncUpdateUri - uri: ", uriRet.toString(), " current rank tab: ", currentTab);
        return uriRet;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        if (null == this.contentAdapter || firstRequest) {
            selectionArgs.add("0");
        } else if (selectionArgs.get(0).equals("0")) {
            selectionArgs.add(String.valueOf("0"));
        } else {
            selectionArgs.add(String.valueOf(this.contentAdapter.getCount()));
        }
        if (currentTab == 2) {// the message tab passes an extra request flag
            selectionArgs.add(String.valueOf(this.isFirstRequest2()));
        }
        // The tab id always comes last; for the five tabs that share one URI and token it is the
        // only argument that differs by tab.
        selectionArgs.add(String.valueOf(currentTab));
    }

    /**
     * Call only after currentTab holds the new tab, since loadCurrentTab and the getters switch on
     * it. A titleResId of -1 leaves the title unchanged; setTabSelected always passes a real
     * string id.
     */
    protected void setCurrentRankAdapter(int titleResId) {
        AppLogger.debug(logTag, "current rank tab: ", currentTab);
        setupAdapter();
        this.loadCurrentTab();
        if (titleResId != -1) {
            this.headTitle.setText(titleResId);
        }
    }

    /**
     * The first visit to a tab calls loadFirstPage and clears its flag, and every later visit
     * calls onDataReset instead. For example, tapping the gift image loads tab 1's first page
     * once, and returning to it later only resets the view.
     */
    private void loadCurrentTab() {
        if (tabNeedsLoad.get(currentTab)){
            AppLogger.debug(logTag, "startGetNetResAndUpdate - tab: ", currentTab);
            loadFirstPage();
            tabNeedsLoad.put(currentTab, false);
        } else {
            onDataReset();
        }
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    /**
     * Maps each image to its tab: praise to 0, space to 2, gift to 1, credit to 3, pk to 6. A
     * click on the tab already shown returns early and so skips updateSelfRankInfo. The pk case
     * has no such check, so it runs setTabSelected(6) and the header update on every click.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.id_praise_image:
                if (this.currentTab != 0) {
                    setTabSelected(0);
                } else {
                    return;
                }
                break;
            case R.id.id_space_image:
                if (this.currentTab != 2) {
                    setTabSelected(2);
                } else {
                    return;
                }
                break;
            case R.id.id_gift_image:
                if (this.currentTab != 1) {
                    setTabSelected(1);
                } else {
                    return;
                }
                break;
            case R.id.id_credit_image:
                if (this.currentTab !=3 ){
                    setTabSelected(3);
                } else {
                    return;
                }
                break;
            case R.id.id_pk_image:
                setTabSelected(6);
                break;
        }
        // Reached after a tab switch, so the header's self-rank matches the newly selected tab.
        updateSelfRankInfo();
    }

    /**
     * Reads the preferences file in mode 0, clears the activity's popup menu when the context is a
     * SlidingContentActivity, and hides both header views before deciding what to show. A stored
     * nonzero count shows the weekly-rank label and the count; for example key "3" holding 12
     * while on tab 3 shows rank_count formatted with 12. A stored 0 keeps both hidden.
     */
    private void updateSelfRankInfo() {
        SharedPreferences spf = AppHelper.getAppContext().getSharedPreferences("store_self_rank_xml", 0);
        headOther.setClickable(false);
        if (getContext() instanceof SlidingContentActivity) {
            ((SlidingContentActivity) getContext()).clearPopupMenu();
        }
        headOther.setVisibility(View.INVISIBLE);
        rankLevel.setVisibility(View.INVISIBLE);
        if (spf.contains(String.valueOf(currentTab))) {
            int count = spf.getInt(String.valueOf(currentTab), 0);
            if (count != 0) {
                headOther.setVisibility(View.VISIBLE);
                rankLevel.setVisibility(View.VISIBLE);
                headOther.setText(R.string.my_week_rank);
                rankLevel.setText(getResources().getString(R.string.rank_count, count));
            } else {
                headOther.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only when no rank is stored for tab 2 does the popup gain the help item, and only
            // when the context is a SlidingContentActivity.
            if (currentTab == 2
                    && getContext() instanceof SlidingContentActivity) {
                ((SlidingContentActivity) getContext())
                        .addPopupItem(R.id.id_space_message_item_help, getContext().getString(R.string.help));
            }
        }
    }

    /**
     * Sets all five icons, backgrounds, label sizes and label colors on every call, so nothing
     * left over from the previous tab survives. The size unit 1 is density-independent pixels.
     */
    private void setCurrentTabIconView(boolean animate){
        switch (currentTab){
            case 0:
                praiseImage.setImageResource(R.drawable.icon_praise_rank_selected);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank);
                giftImage.setImageResource(R.drawable.icon_gift_rank);
                creditImage.setImageResource(R.drawable.icon_credit_rank);
                pkImage.setImageResource(R.drawable.icon_pk_rank);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise_select);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk);
                praiseMost.setTextSize(1, 14.0F);
                spaceMost.setTextSize(1, 13.0F);
                giftMost.setTextSize(1, 13.0F);
                creditMost.setTextSize(1, 13.0F);
                pkMost.setTextSize(1, 13.0F);
                praiseMost.setTextColor(-1);
                spaceMost.setTextColor(-419430401);
                giftMost.setTextColor(-419430401);
                creditMost.setTextColor(-419430401);
                pkMost.setTextColor(-419430401);
                break;
            case 1:
                praiseImage.setImageResource(R.drawable.icon_praise_rank);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank);
                giftImage.setImageResource(R.drawable.icon_gift_rank_selected);
                creditImage.setImageResource(R.drawable.icon_credit_rank);
                pkImage.setImageResource(R.drawable.icon_pk_rank);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift_select);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk);
                praiseMost.setTextSize(1, 13.0F);
                spaceMost.setTextSize(1, 13.0F);
                giftMost.setTextSize(1, 14.0F);
                creditMost.setTextSize(1, 13.0F);
                pkMost.setTextSize(1, 13.0F);
                praiseMost.setTextColor(-419430401);
                spaceMost.setTextColor(-419430401);
                giftMost.setTextColor(-1);
                creditMost.setTextColor(-419430401);
                pkMost.setTextColor(-419430401);
                break;
            case 2:
                praiseImage.setImageResource(R.drawable.icon_praise_rank);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank_selected);
                giftImage.setImageResource(R.drawable.icon_gift_rank);
                creditImage.setImageResource(R.drawable.icon_credit_rank);
                pkImage.setImageResource(R.drawable.icon_pk_rank);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message_select);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk);
                praiseMost.setTextSize(1, 13.0F);
                spaceMost.setTextSize(1, 14.0F);
                giftMost.setTextSize(1, 13.0F);
                creditMost.setTextSize(1, 13.0F);
                pkMost.setTextSize(1, 13.0F);
                praiseMost.setTextColor(-419430401);
                spaceMost.setTextColor(-1);
                giftMost.setTextColor(-419430401);
                creditMost.setTextColor(-419430401);
                pkMost.setTextColor(-419430401);
                break;
            case 3:
                praiseImage.setImageResource(R.drawable.icon_praise_rank);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank);
                giftImage.setImageResource(R.drawable.icon_gift_rank);
                creditImage.setImageResource(R.drawable.icon_credit_rank_selected);
                pkImage.setImageResource(R.drawable.icon_pk_rank);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit_select);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk);
                praiseMost.setTextSize(1, 13.0F);
                spaceMost.setTextSize(1, 13.0F);
                giftMost.setTextSize(1, 13.0F);
                creditMost.setTextSize(1, 14.0F);
                pkMost.setTextSize(1, 13.0F);
                praiseMost.setTextColor(-419430401);
                spaceMost.setTextColor(-419430401);
                giftMost.setTextColor(-419430401);
                creditMost.setTextColor(-1);
                pkMost.setTextColor(-419430401);
                break;
            // No image stands for tab 4, so here every icon gets its plain style and every label
            // is size 13.
            case 4:
                praiseImage.setImageResource(R.drawable.icon_praise_rank);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank);
                giftImage.setImageResource(R.drawable.icon_gift_rank);
                creditImage.setImageResource(R.drawable.icon_credit_rank);
                pkImage.setImageResource(R.drawable.icon_pk_rank);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk);
                praiseMost.setTextSize(1, 13.0F);
                spaceMost.setTextSize(1, 13.0F);
                giftMost.setTextSize(1, 13.0F);
                creditMost.setTextSize(1, 13.0F);
                pkMost.setTextSize(1, 13.0F);
                praiseMost.setTextColor(-419430401);
                spaceMost.setTextColor(-419430401);
                giftMost.setTextColor(-419430401);
                creditMost.setTextColor(-419430401);
                pkMost.setTextColor(-419430401);
                break;
            case 6:
                praiseImage.setImageResource(R.drawable.icon_praise_rank);
                spaceImage.setImageResource(R.drawable.icon_space_message_rank);
                giftImage.setImageResource(R.drawable.icon_gift_rank);
                creditImage.setImageResource(R.drawable.icon_credit_rank);
                pkImage.setImageResource(R.drawable.icon_pk_rank_selected);
                praiseImage.setBackgroundResource(R.drawable.bg_rank_praise);
                spaceImage.setBackgroundResource(R.drawable.bg_rank_message);
                giftImage.setBackgroundResource(R.drawable.bg_rank_gift);
                creditImage.setBackgroundResource(R.drawable.bg_rank_credit);
                pkImage.setBackgroundResource(R.drawable.bg_rank_pk_select);
                praiseMost.setTextSize(1, 13.0F);
                spaceMost.setTextSize(1, 13.0F);
                giftMost.setTextSize(1, 13.0F);
                creditMost.setTextSize(1, 13.0F);
                pkMost.setTextSize(1, 14.0F);
                praiseMost.setTextColor(-419430401);
                spaceMost.setTextColor(-419430401);
                giftMost.setTextColor(-419430401);
                creditMost.setTextColor(-419430401);
                pkMost.setTextColor(-1);
                break;
        }
    }

    /**
     * Runs after the base class has handled the end of a request: resets the data view, refreshes
     * the self-rank header for the current tab, and zeroes the inherited update token and URI
     * fields.
     */
    @Override
    protected void resetRequestState(int type, boolean success) {
        super.resetRequestState(type, success);
        onDataReset();
        updateSelfRankInfo();
        this.asyncUpdateToken = 0;
        this.asyncUpdateUri = null;
    }

    @Override
    protected void showRefreshHeader(boolean reload) {
        if (reload) {
            loadPage("0");
        } else {
            super.showRefreshHeader(reload);
        }
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        super.onQueryResult(cursor);
        this.asyncQueryToken = 0;
        this.asyncQueryUri = null;
        if (dataLoaded && this.loadingArea != null) {
            this.loadingArea.setVisibility(View.GONE);
        }
    }
}
