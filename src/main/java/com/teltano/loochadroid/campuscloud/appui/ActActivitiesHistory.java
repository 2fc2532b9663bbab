/*
 * Shows a logged-in user's past activities in a pull-to-refresh list, grouped into month blocks
 * with year headings. The presenter set in onCreate delivers cursors through setData, which swaps
 * them into HistoryAdapter. For each row the adapter builds a view holder in newView. In bindView
 * it reads an ActivityNewCache from the current row and calls bindSection, which picks the year
 * label and month-block background by comparing the end times of neighbouring rows. yearPositions
 * is the state shared across binds, and it is reset whenever a non-append load arrives. Tapping a
 * row opens ActCampusYoungPre for that row's group.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.RawListPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ActivityListPresenter2;
import com.teltano.loochadroid.campuscloud.view.SharedCursorView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.utils.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@ActivityConfig(needLogin = true)
public class ActActivitiesHistory extends AbsListActivity<RawListPresenter<SharedCursorView>, ListView> implements
        AdapterView.OnItemClickListener, SharedCursorView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.activities_history);
        setPresenter(new ActivityListPresenter2());
    }

    /**
     * Created in createPullToRefreshView. setData uses it without a null check, so cursors must
     * not arrive before the list view has been built.
     */
    private HistoryAdapter adapter;

    @Override
    public void setData(Cursor cursor, boolean append) {
        // A fresh load replaces every row, so year-to-position entries from the old cursor would
        // mark the wrong rows as year starts. The map is cleared before the new cursor is bound.
        // Appended pages keep it because earlier positions do not move.
        if (!append) {
            adapter.clearPositions();
        }
        adapter.changeCursor(cursor);
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Lets the list be pulled from both its top and its bottom end.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_list);
        // An empty header row is added to the inner ListView before the adapter is set. Header
        // rows shift the position passed to onItemClick, which is why the click handler reads the
        // item from the row view's tag rather than from the position.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.getRefreshableView().addHeaderView(header);
        // Starts with no cursor; rows appear once setData supplies one.
        adapter = new HistoryAdapter(this, R.layout.layout_activities_history_item, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Dividers and the pressed highlight are removed, leaving the month-block backgrounds from
        // applyBackground as the only separation.
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        return listView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_activities_history;
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Detaching the cursor before teardown lets the adapter let go of it. The exact work
            // done depends on what changeCursor() does.
            adapter.changeCursor((Cursor) null);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is set in bindView. The empty header view never gets one, so tapping it does
        // nothing.
        ActivityNewCache item = (ActivityNewCache) view.getTag(R.id.id_content);
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(ActActivitiesHistory.this, ActCampusYoungPre.class);
            // The group id is sent as a String extra under the key "group_Id".
            intent.putExtra("group_Id", String.valueOf(item.getGroupId()));
            startActivity(intent);
        }
    }

    class HistoryAdapter extends ResourceCursorAdapter {

        public HistoryAdapter(Context context, int layout, Cursor c) {
            // The fourth argument is ResourceCursorAdapter's autoRequery flag, passed as false, so
            // the adapter does not requery the cursor on its own.
            super(context, layout, c, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Child views are looked up once per inflated row and cached in a holder stored as the
            // view's plain tag, which bindView reads back.
            View v = super.newView(context, cursor, parent);
            HistoryItemHolder holder = new HistoryItemHolder();
            holder.itemCoverView = v.findViewById(R.id.id_item_cover);
            holder.monthView = (TextView) v.findViewById(R.id.id_month);
            holder.yearView = (TextView) v.findViewById(R.id.id_years);
            holder.hiddenView = v.findViewById(R.id.id_hidden);
            holder.contentView = v.findViewById(R.id.id_content);
            holder.titleView = (TextView) v.findViewById(R.id.id_title);
            holder.timeView = (TextView) v.findViewById(R.id.id_time);
            holder.organizersView = (TextView) v.findViewById(R.id.id_organizers);
            holder.careView = (TextView) v.findViewById(R.id.id_care);
            holder.thumbView = (LoadableBigImageView) v.findViewById(R.id.id_thumb);
            // Every row's divider line is made transparent when it is created.
            v.findViewById(R.id.id_divide_line).setBackgroundResource(R.color.transparent);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            HistoryItemHolder holder = (HistoryItemHolder) view.getTag();
            // A new ActivityNewCache is filled for each bind. It is read before bindSection moves
            // the cursor, so the tag set at the end still holds this row's data.
            ActivityNewCache activity = new ActivityNewCache();
            activity.readFromCursor(cursor);
            // A null or empty name is shown as blank text, and the same applies to typeName below.
            holder.titleView.setText(TextUtils.isEmpty(activity.name) ? "" : activity.name);
            holder.timeView.setText(DateUtils2.formatDateRange(activity.getStartTime(), activity.getEndTime()));
            holder.organizersView.setText(TextUtils.isEmpty(activity.typeName) ? "" : activity.typeName);
            holder.careView.setText(String.valueOf(activity.getPraiseCount()));
            holder.thumbView.loadImage(activity.logo);
            // cursor.getPosition() is this row's index, which bindSection uses to reach the
            // previous and next rows.
            bindSection(holder, cursor.getPosition());
            view.setTag(R.id.id_content, activity);
        }

        /**
         * Maps a four-digit year string to the first cursor position bound with that year. Only
         * that position shows the year label. Because entries are made at bind time, the stored
         * position is whichever row of that year was bound first.
         */
        private Map<String, Integer> yearPositions = new HashMap<>();

        public void clearPositions() {
            yearPositions.clear();
        }

        /**
         * Created lazily with the default locale. Its "yyyy-MM" output lets two rows be tested for
         * the same month by plain string equality.
         */
        private SimpleDateFormat dateFormat;

        // Shows the year label on the first item of each year and groups items of the same month
        private void bindSection(final HistoryItemHolder holder, final int position) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            }
            Cursor cursor = getCursor();
            // This moves the adapter's shared cursor. It may end up on a neighbouring row, which
            // is harmless because bindView reads nothing from the cursor after this call.
            cursor.moveToPosition(position);
            ActivityNewCache currentActivity = new ActivityNewCache();
            try {
                currentActivity.readFromCursor(cursor);
                ActivityNewCache previousActivity = null;
                ActivityNewCache nextActivity = null;
                // Position 0 has no previous row and the last position has no next row. A null
                // neighbour string never equals the current month, so it counts as a block
                // boundary.
                if (position != 0) {
                    previousActivity = new ActivityNewCache();
                    cursor.moveToPosition(position - 1);
                    previousActivity.readFromCursor(cursor);
                }
                if (position != cursor.getCount() - 1) {
                    nextActivity = new ActivityNewCache();
                    cursor.moveToPosition(position + 1);
                    nextActivity.readFromCursor(cursor);
                }

                String current = dateFormat.format(new Date(currentActivity.getEndTime()));
                // Here format receives the end time as a long. DateFormat.format(Object) treats a
                // Number as milliseconds, the same as the Date built on the line above.
                String previous = previousActivity == null ? null : dateFormat.format(previousActivity.getEndTime());
                String next = nextActivity == null ? null : dateFormat.format(nextActivity.getEndTime());
                Calendar calendar = Calendar.getInstance();
                // The current calendar year is compared with the row's end-time year, so the top
                // row can drop a heading that would only repeat the present year.
                String nowYear = String.valueOf(calendar.get(Calendar.YEAR));
                calendar.setTimeInMillis(currentActivity.getEndTime());
                String currentActivityYear = String.valueOf(calendar.get(Calendar.YEAR));
                // Example: first bind of position 0 in the current year hides the label and stores
                // 0. The first bind of position 5 in another year shows the label and stores 5.
                // Binding position 6 of that year finds 5 stored and hides it, while rebinding
                // position 5 shows it again.
                if (!yearPositions.containsKey(currentActivityYear)) {
                    // Only row 0, when it falls in the current year, goes without its year label.
                    if (position == 0 && TextUtils.equals(nowYear, currentActivityYear)) {
                        holder.yearView.setVisibility(View.GONE);
                    } else {
                        holder.yearView.setVisibility(View.VISIBLE);
                    }
                    yearPositions.put(currentActivityYear, position);
                    holder.yearView.setText(getString(R.string.year_suffix, currentActivityYear));
                } else {
                    if (yearPositions.containsKey(currentActivityYear) && position == yearPositions.get(currentActivityYear)) {
                        if (position == 0 && TextUtils.equals(nowYear, currentActivityYear)) {
                            holder.yearView.setVisibility(View.GONE);
                        } else {
                            holder.yearView.setVisibility(View.VISIBLE);
                        }
                        holder.yearView.setText(getString(R.string.year_suffix, currentActivityYear));
                    } else {
                        holder.yearView.setVisibility(View.GONE);
                    }
                }
                // The block style comes from the previous, current and next "yyyy-MM" strings. For
                // months A,A,A,B the rows get head, body, foot, then all, since B has no matching
                // neighbour. Only a block's first row sets the month text.
                if (!TextUtils.equals(current, previous)) {
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentActivity.getEndTime());
                    // Calendar.MONTH is zero-based, so one is added before it fills the month
                    // label.
                    String month = getString(R.string.month_suffix, (calendar.get(Calendar.MONTH) + 1));
                    holder.monthView.setText(month);
                    if (TextUtils.equals(current, next)) {
                        applyBackground(holder, R.drawable.bg_activities_item_head);
                    } else {
                        applyBackground(holder, R.drawable.bg_activities_item_all);
                    }
                } else {
                    if (!TextUtils.equals(current, next)) {
                        applyBackground(holder, R.drawable.bg_activities_item_foot);
                    } else {
                        applyBackground(holder, R.drawable.bg_activities_item_body);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Head and all rows show the cover, month and hidden views. Body and foot rows hide the
         * cover and hidden views with GONE and make the month INVISIBLE, which keeps its layout
         * space. Any other resource only sets the background.
         */
        private void applyBackground(HistoryItemHolder holder, int res) {
            switch (res) {
                case R.drawable.bg_activities_item_all:
                case R.drawable.bg_activities_item_head:
                    holder.itemCoverView.setVisibility(View.VISIBLE);
                    holder.monthView.setVisibility(View.VISIBLE);
                    holder.hiddenView.setVisibility(View.VISIBLE);
                    break;
                case R.drawable.bg_activities_item_body:
                case R.drawable.bg_activities_item_foot:
                    holder.itemCoverView.setVisibility(View.GONE);
                    holder.monthView.setVisibility(View.INVISIBLE);
                    holder.hiddenView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            holder.contentView.setBackgroundResource(res);
        }

        class HistoryItemHolder {
            View itemCoverView;
            TextView yearView;
            TextView monthView;
            View hiddenView;
            View contentView;
            TextView titleView;
            TextView timeView;
            TextView organizersView;
            TextView careView;
            LoadableBigImageView thumbView;
        }
    }
}
