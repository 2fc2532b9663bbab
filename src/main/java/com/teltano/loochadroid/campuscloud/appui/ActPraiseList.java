/*
 * Pull-to-refresh list of visitor rows read from a Cursor that a VisitorListPresenter supplies
 * through setData, under a header that shows the total and today's counts. The adapter groups rows
 * by calendar day: the first row of a day shows the month and day, and each row gets a head, body,
 * foot or single-row background from its neighbours. A year label appears on the first row of each
 * year, except for row 0 when that row is in the current year. Closing the screen drops the cursor
 * from the adapter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ActivityDetailView;
import com.teltano.loochadroid.campuscloud.presenter2.VisitorListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorSearchView;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@ActivityConfig(needLogin = true)
public class ActPraiseList extends PullToRefreshActivity<ActivityDetailView<CursorSearchView>, ListView> implements CursorSearchView {

    protected TextView totalPraisedView;
    protected TextView praisedTodayView;
    private PullToRefreshListView listView;
    private VisitorCursorAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new VisitorListPresenter());
        setTitleResId(R.string.str_mine_plus_who_praise_me);
    }

    @Override
    public void setData(final Cursor cursor, final boolean isLoadMore) {
        // A fresh (non-load-more) result resets the remembered year positions, so year labels are
        // worked out again from the new rows.
        if (!isLoadMore) adapter.clearVisitedYears();
        adapter.changeCursor(cursor);
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // BOTH lets the user pull down to refresh and pull up to load more.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_praise_list_head, null);
        ImageView imgHead = (ImageView) v.findViewById(R.id.id_image);
        imgHead.setImageResource(getHeaderImageRes());
        totalPraisedView = (TextView) v.findViewById(R.id.id_total_praised);
        praisedTodayView = (TextView) v.findViewById(R.id.id_praised_today);
        // The header view is added before setAdapter, which older ListView versions require. The
        // adapter starts with no cursor until setData arrives.
        listView.getRefreshableView().addHeaderView(v);
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new VisitorCursorAdapter(this, null);
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    protected int getHeaderImageRes() {
        return R.drawable.ic_praised;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_praise_list;
    }

    @Override
    protected void onDestroy() {
        // Passing null to changeCursor closes the cursor the adapter held.
        if (adapter != null) adapter.changeCursor((Cursor) null);
        super.onDestroy();
    }

    @Override
    public int getCursorCount() {
        // Returns 0 while there is no adapter or no cursor yet.
        int totalCount = 0;
        if (adapter != null && adapter.getCursor() != null)
            totalCount = adapter.getCursor().getCount();
        return totalCount;
    }

    @Override
    public void setTotalPraise(final String total) {
        String count = total;
        // A null or empty total is shown as "0".
        if (TextUtils.isEmpty(count)) count = "0";
        String currentValue = getString(R.string.total_praise, count);

        Spannable msg = new SpannableString(currentValue);
        // Colours the last count.length() characters, so the formatted string must end with the
        // count. With count "12", only the final two characters are tinted.
        msg.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), currentValue.length() - count.length(), currentValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalPraisedView.setText(msg);
    }

    @Override
    public void setPraisedToday(final String total) {
        String count = total;
        // Applies the same empty-to-"0" rule and end-of-string tinting as setTotalPraise.
        if (TextUtils.isEmpty(count)) count = "0";
        String currentValue = getString(R.string.praised_today, count);

        Spannable msg = new SpannableString(currentValue);
        msg.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), currentValue.length() - count.length(), currentValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        praisedTodayView.setText(msg);
    }


    public class VisitorCursorAdapter extends android.support.v4.widget.ResourceCursorAdapter {
        /**
         * Maps a year string to the cursor position that first showed it. Only that position gets
         * the year label, until the map is cleared.
         */
        private Map<String, Integer> visitedYears = new HashMap<String, Integer>();
        private SimpleDateFormat dateFormat;
        /**
         * Indexed by Calendar.MONTH, so the array needs at least 12 entries, one for each month
         * from 0 to 11.
         */
        private String[] months = null;
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public VisitorCursorAdapter(final Context context, final Cursor c) {
            // The false flag turns off automatic requery. New data only arrives through
            // changeCursor.
            super(context, R.layout.layout_visitors_item, c, false);
            months = getResources().getStringArray(R.array.month_array);
        }

        @Override
        public View newView(final Context context, final Cursor c, final ViewGroup root) {
            View convertView = super.newView(context, c, root);
            VisitorViewHolder holder = new VisitorViewHolder();
            holder.coverView = convertView.findViewById(R.id.id_item_cover);
            holder.timeGroup = convertView.findViewById(R.id.id_time_group);
            holder.yearView = (TextView) convertView.findViewById(R.id.id_years);
            holder.monthView = (TextView) convertView.findViewById(R.id.id_month);
            holder.dayView = (TextView) convertView.findViewById(R.id.id_month_date);
            holder.hiddenView = convertView.findViewById(R.id.id_hidden);
            holder.contentView = convertView.findViewById(R.id.id_content);
            holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            holder.locationView = (TextView) convertView.findViewById(R.id.id_location);
            holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.id_description);
            convertView.setTag(holder);
            // A tap on the row body is passed on as a click on the avatar. This requires the
            // avatar to be inside the content view, since the lookup starts from that view.
            convertView.findViewById(R.id.id_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.findViewById(R.id.id_avatar).performClick();
                }
            });
            return convertView;
        }


        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // _time holds epoch milliseconds as text, which Long.parseLong turns into a Date.
            String imgUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
            String userName = cursor.getString(cursor.getColumnIndex("_name"));
            String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            int gender = cursor.getInt(cursor.getColumnIndex("_gender"));
            String location = cursor.getString(cursor.getColumnIndex("_school"));
            AppLogger.info(ActPraiseList.class.getSimpleName(), "BindView");


            final VisitorViewHolder holder = (VisitorViewHolder) view.getTag();

            FriendCache friend = new FriendCache(userId, userName, imgUrl);
            holder.avatarView.setCacheUser(friend);
            holder.nameView.setText(friend.getDisplayName());
            // Gender 1 gets the boy icon; every other value gets the girl icon.
            if (gender == 1) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
            }
            holder.locationView.setText(location == null ? "" : location);
            holder.timeView.setText(timeFormat.format(new Date(Long.parseLong(time))));
            // The position is read before bindTimeHeaders, because that method moves the cursor to
            // the neighbouring rows and leaves it there.
            final int pos = cursor.getPosition();
            bindTimeHeaders(holder, pos);
            // If row 0 ends up without a visible year label, its cover view is hidden.
            if (pos == 0 && !holder.yearView.isShown()) {
                holder.coverView.setVisibility(View.GONE);
            }
        }


        class VisitorViewHolder {
            View coverView;
            TextView yearView;
            TextView monthView;
            TextView dayView;
            View timeGroup;
            View hiddenView;
            View contentView;
            UserAvatarView avatarView;
            TextView nameView;
            TextView locationView;
            TextView timeView;
            TextView descriptionView;
        }


        public void clearVisitedYears() {
            visitedYears.clear();
        }

        /**
         * Compares the current row with the previous and next rows to choose the year label, the
         * month and day, and the background. The cursor is moved to pos - 1 and pos + 1 for this.
         * Any failure, such as a time that cannot be parsed, is printed and leaves the row partly
         * bound.
         */
        private void bindTimeHeaders(final VisitorViewHolder holder, final int pos) {
            if (dateFormat == null)
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Cursor c = getCursor();
            c.moveToPosition(pos);

            try {
                Visitor visitor = Visitor.fromCursor(c);
                Visitor preVisitor = null;
                if (pos != 0) {
                    c.moveToPosition(pos - 1);
                    preVisitor = Visitor.fromCursor(c);
                }
                Visitor nextVisitor = null;
                if (pos != c.getCount() - 1) {
                    c.moveToPosition(pos + 1);
                    nextVisitor = Visitor.fromCursor(c);
                }
                String curDate = dateFormat.format(new Date(Long.parseLong(visitor.time)));
                String preDate = preVisitor == null ? null : dateFormat.format(Long.parseLong(preVisitor.time));
                String nextDate = nextVisitor == null ? null : dateFormat.format(Long.parseLong(nextVisitor.time));

                Calendar calendar = Calendar.getInstance();
                String curYear = String.valueOf(calendar.get(Calendar.YEAR));
                calendar.setTimeInMillis(Long.parseLong(visitor.time));
                String year = String.valueOf(calendar.get(Calendar.YEAR));

                // The first binding of a year records its position. Suppose rows 0 to 2 are in the
                // current year and row 3 is in the year before. Row 0 records its year but hides
                // the label, and row 3 records 3 and shows its year.
                if (!visitedYears.containsKey(year)) {
                    if (pos == 0 && TextUtils.equals(curYear, year))
                        holder.yearView.setVisibility(View.GONE);
                    else
                        holder.yearView.setVisibility(View.VISIBLE);
                    visitedYears.put(year, pos);
                    holder.yearView.setText(getString(R.string.year_suffix, year));
                } else if (visitedYears.containsKey(year) && pos == visitedYears.get(year)) {
                    if (pos == 0 && TextUtils.equals(curYear, year))
                        holder.yearView.setVisibility(View.GONE);
                    else
                        holder.yearView.setVisibility(View.VISIBLE);
                    holder.yearView.setText(getString(R.string.year_suffix, year));
                } else {
                    holder.yearView.setVisibility(View.GONE);
                }
                // The first row of a day shows its month and day. For three rows on one day, the
                // backgrounds are head, body and foot. A row alone on its day gets the "all"
                // background.
                if (!TextUtils.equals(curDate, preDate)) {
                    Calendar resultCalendar = Calendar.getInstance();
                    resultCalendar.setTimeInMillis(Long.parseLong(visitor.time));
                    String month = months[resultCalendar.get(Calendar.MONTH)];
                    String day = String.valueOf(resultCalendar.get(Calendar.DAY_OF_MONTH));
                    holder.monthView.setText(month);
                    holder.dayView.setText(day);
                    if (TextUtils.equals(curDate, nextDate)) {
                        applyBackground(holder, R.drawable.bg_activities_item_head);
                    } else {
                        applyBackground(holder, R.drawable.bg_activities_item_all);
                    }

                } else if (!TextUtils.equals(curDate, nextDate)) {
                    applyBackground(holder, R.drawable.bg_activities_item_foot);
                } else {
                    applyBackground(holder, R.drawable.bg_activities_item_body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Body and foot rows hide the cover and the hidden view. They make the time group
         * INVISIBLE, which keeps its space so that content stays aligned. Head and all rows show
         * all three. Any other resource only sets the background.
         */
        private void applyBackground(final VisitorViewHolder holder, final int background) {
            switch (background) {
                case R.drawable.bg_activities_item_body:
                case R.drawable.bg_activities_item_foot:
                    holder.coverView.setVisibility(View.GONE);
                    holder.timeGroup.setVisibility(View.INVISIBLE);
                    holder.hiddenView.setVisibility(View.GONE);
                    break;
                case R.drawable.bg_activities_item_head:
                case R.drawable.bg_activities_item_all:
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.timeGroup.setVisibility(View.VISIBLE);
                    holder.hiddenView.setVisibility(View.VISIBLE);
                    break;
            }
            holder.contentView.setBackgroundResource(background);
        }
    }
}
