/*
 * Reuses the praise list screen for a space's recent visitors, switching its presenter to visitor
 * mode after the parent's onCreate and rewording the two counters.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;

/**
 * The recent visitors of a space: the praise list screen with its presenter in visitor mode. The
 * "space_owner_id" extra names another user's space; without it the list is the user's own.
 */
@ActivityConfig(needLogin = true)
public class ActVisitorList extends ActPraiseList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().setMode("visitor");
        setTitleResId(R.string.str_mine_plus_recent_visitors);
    }

    @Override
    public void setTotalPraise(String total) {
        showCount(totalPraisedView, R.string.total_visitor, total);
    }

    @Override
    public void setPraisedToday(String total) {
        showCount(praisedTodayView, R.string.visitor_today, total);
    }

    /** The count ends the text and is coloured, as in the praise list. */
    private void showCount(android.widget.TextView view, int formatRes, String count) {
        // A null or empty count shows as 0, so the span below still has a digit to cover.
        if (TextUtils.isEmpty(count)) count = "0";
        String currentValue = getString(formatRes, count);
        Spannable msg = new SpannableString(currentValue);
        // The span covers only the count at the end of the text: for a 12-character text ending in
        // "35" it colours characters 10 to 12. This relies on the format string putting the count
        // last.
        msg.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), currentValue.length() - count.length(), currentValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(msg);
    }
}
