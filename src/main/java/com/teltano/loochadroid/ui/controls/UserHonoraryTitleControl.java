/*
 * Shows a pull-to-refresh list of honorary titles from the goods query URI, filtered by a
 * three-tab header, and lets the user put a chosen title in use. The header's one-based tab number
 * becomes a zero-based tabIndex, which clearSelectionArgs appends to the query arguments, and a
 * tab change restarts loading through onDataReset. The nested adapter draws each row from the
 * cursor and opens a confirmation dialog when a title is clicked, remembering that row's id and
 * name. When the update succeeds, it marks that name as in use. Results reported by the adapter
 * push a title string into the tab header.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppLogger;

public class UserHonoraryTitleControl extends AbstractControlPullToRefresh implements UserTabHeaderControl.TabSelectedListener {

    private UserTabHeaderControl tabHeader;
    /**
     * Zero-based type filter sent as a selection argument. It starts at 0, the value canSelectTab
     * gives for tab 1, and its order (free, normal, special) matches both the header labels and
     * the type-to-label mapping in createDialog.
     */
    private int tabIndex = 0;
    private AdapterUserHonoraryTitle adapter;

    public UserHonoraryTitleControl(Context context) {
        super(context);
    }

    public UserHonoraryTitleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getTitleString(int resId) {
        return getContext().getString(resId);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // A transparent selector hides the list's default press highlight on rows.
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    /**
     * Uses the same query and update tokens and goods URIs as UserPropsControl; the two controls
     * differ in the selection arguments they append.
     */
    @Override
    public int getAsyncQueryToken() {
        return 3480;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GOODS_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3481;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GOODS_UPDATE;
    }

    @Override
    public View getHeadView() {
        // Built once and cached. The listener is registered before setSelected(1), so any callback
        // that setSelected makes reaches canSelectTab.
        if(tabHeader == null) {
            tabHeader = new UserTabHeaderControl(getContext());
            tabHeader.inflateContent(getContext());
            tabHeader.setDescriptions(getTitleString(R.string.free_h_t), getTitleString(R.string.normal_h_t),
                    getTitleString(R.string.special_h_t));
            tabHeader.setSelectedListener(this);
            tabHeader.setSelected(1);
        }
        return tabHeader;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Appends tabIndex after the parent has reset the arguments; for example, the third tab
        // yields the argument "2".
        selectionArgs.add(String.valueOf(tabIndex));
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created lazily and kept for the control's life. Its callback forwards a title string to
        // the tab header and is skipped if getHeadView has not built the header yet.
        if(adapter == null) {
            adapter = new AdapterUserHonoraryTitle(getContext());
            adapter.setContentListener(new HonoraryBuyAdapter.ResultCallback() {
                @Override
                public void onResult(String title) {
                    if(tabHeader != null) {
                        tabHeader.setTitle(title);
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    /**
     * Returns false and does nothing when the tab is already current. Otherwise tabIndex is
     * assigned first, so anything onDataReset triggers that reads it, such as clearSelectionArgs,
     * sees the new tab.
     */
    public boolean selectTab(int tabIndex) {
        if (this.tabIndex != tabIndex) {
            this.tabIndex = tabIndex;
            setmFirstRequest(true);
            setFromAutomaticRequest(true);
            onDataReset();
            return true;
        }
        return false;
    }

    /**
     * Only the pull from the end (bottom) of the list is enabled; pulling at the top does nothing.
     */
    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public boolean canSelectTab(int tab) {
        // Maps header tabs 1 to 3 onto tabIndex 0 to 2. For example, tab 2 calls selectTab(1),
        // which returns false if tabIndex is already 1. Any other tab number returns false with no
        // change.
        boolean selected = false;
        switch(tab) {
            case 1:
                selected = selectTab(0);
                break;
            case 2:
                selected = selectTab(1);
                break;
            case 3:
                selected = selectTab(2);
                break;
        }
        return selected;
    }

    /**
     * Row adapter that offers each listed title for use instead of purchase, tracking which title
     * name is currently in use.
     */
    private static class AdapterUserHonoraryTitle extends AdapterCommodityHonoraryTitle {

        /**
         * Read once, when the adapter is constructed, from the cached profile; after that it
         * changes only in onUpdateResult.
         */
        private String inUseTitle = CampusPreferences.getCachedInfo().honoraryTitle;
        /**
         * Built on the first click and reused for every later one; onClick recognises its button
         * presses by identity.
         */
        protected CustomDialog dialog10;

        public AdapterUserHonoraryTitle(Context context) {
            super(context, R.layout.layout_user_honorary_title_item);
        }


        @Override
        protected void bindCell(View view, final HonoraryBuyAdapter.TitleViews viewCache, Context context, Cursor cursor, final int position) {
            // Rows are reused by the list, so visibility, texts and backgrounds are all set on
            // every bind rather than only when they change.
            view.setVisibility(View.VISIBLE);
            view.setTag(com.teltano.loochadroid.R.id.indexPosition, position);

            final String title = cursor.getString(cursor.getColumnIndex("_name"));
            final long useTime = cursor.getLong(cursor.getColumnIndex("_use_time"));
            final long type = cursor.getLong(cursor.getColumnIndex("_type"));
            ((TextView) viewCache.area).setText(title);

            // Compared with inUseTitle, so once onUpdateResult changes that field,
            // notifyDataSetChanged relabels the rows.
            if(title.equals(inUseTitle)) {
                viewCache.buy.setText(R.string.honorary_title_in_use);
            } else {
                viewCache.buy.setText(R.string.honorary_title_use);
            }

            // A _use_time of zero means permanent. Otherwise milliseconds are divided by
            // 86,400,000 with truncation, so 216,000,000 shows as "2" days.
            if(useTime == 0) {
                viewCache.credit.setText(R.string.honorary_title_forever);
            } else {
                viewCache.credit.setText(getContext().getString(R.string.day, "" + useTime / (24 * 60 * 60 * 1000)));
            }

            // Only type 2 gets the special badge and background; 0, 1 and any other value use the
            // normal look.
            if(type == 2) {
                viewCache.special.setVisibility(View.VISIBLE);
                viewCache.buy.setBackgroundResource(R.drawable.bg_buy_special);
            } else {
                viewCache.special.setVisibility(View.GONE);
                viewCache.buy.setBackgroundResource(R.drawable.bg_buy_normal);
            }
        }

        /**
         * Id and name of the last clicked row, read later by the positive-button handler and by
         * onUpdateResult.
         */
        private String selectedId;
        private String selectedName;

        @Override
        protected void onTitleClicked(int position) {
            Cursor cursor = getCursor();
            // If there is no cursor or the position cannot be reached, only a warning is logged
            // and no dialog opens.
            if (cursor != null && cursor.moveToPosition(position)) {
                this.selectedId = cursor.getString(cursor.getColumnIndex("_id"));
                int type = cursor.getInt(cursor.getColumnIndex("_type"));
                selectedName = cursor.getString(cursor.getColumnIndex("_name"));
                createDialog(type, selectedName).show();
            } else {
                AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            }
        }

        @Override
        protected boolean canBuy() {
            return false;
        }

        /**
         * Picks the price label from the type (2 special, 0 free, anything else normal) and
         * rebinds the shared content through bindNameAndCondition on every call; the dialog itself
         * is built only on the first call.
         */
        protected CustomDialog createDialog(int type, String commodityName) {
            String price = type == 2 ? getContext().getString(R.string.special_h_t) :
                    type == 0 ? getContext().getString(R.string.free_h_t) : getContext().getString(R.string.normal_h_t);
           bindNameAndCondition(type, commodityName, price, null, null, null);
            if (dialog10 == null) {
                dialog10 = new CustomDialog.Builder(getContext()).
                        setIcon(R.drawable.ic_honorary_title_use).
                        setTitle(R.string.honorary_use_title).
                        setContentView2(honoraryView).
                        setPositiveButton(R.string.honorary_title_use, this).
                        setNegativeButton(com.seltevo.portalclient.R.string.cancel, null).create();
            }
            return dialog10;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button of dialog10 has this listener (cancel passes null), so any
            // click arriving from it starts the use request for selectedId. Clicks from other
            // dialogs go to the parent.
            if (dialog == dialog10) {
                placeholderIfEmpty(selectedId);
            } else {
                super.onClick(dialog, which);
            }
        }

        @Override
        protected void onUpdateResult(Boolean data) {
            // On success, both name and inUseTitle take the clicked name before the rows are
            // redrawn, so the "in use" label moves to the new title. The parent handler runs in
            // every case.
            if(data) {
                name = selectedName;
                inUseTitle = selectedName;
                notifyDataSetChanged();
            }
            super.onUpdateResult(data);
        }
    }}
