/*
 * Binds space message rows from a cursor into list items, on top of the base space message
 * adapter, and adds per-row actions for the login user's own messages: a refresh-to-top or resend
 * button and a credit count. The list stays empty until notifyDataSetChanged reads a fetch flag
 * for the space given to setSpaceId. Both buttons carry the row position as a view tag, and their
 * handlers move the shared cursor to that position. Refresh-to-top saves the space id and credit
 * cost in fields and shows a confirmation dialog; this adapter is the dialog's confirm listener
 * and starts a background task that reports the credit spend. Resend dispatches a command, and the
 * credit button starts a background task that loads the credit earned by the message and shows it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.controls.waterfall.DrawableSet;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.widget.StationeryLinearLayout;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * Implements the dialog click listener so the confirm button of the decrease dialog can start the
 * refresh-to-top task with the values refreshToTop saved.
 */
public class AdapterSpaceRefresh extends AdapterSpaceMessage implements DialogInterface.OnClickListener {
    private static final String LOG_TAG = AdapterSpaceRefresh.class.getSimpleName();
    /**
     * Built on first use and then reused; later uses only replace its message text and right
     * title.
     */
    private CustomDialog decreaseDialog;
    /**
     * Space id of the row whose refresh-to-top was last requested; stored before the dialog is
     * shown and read when the user confirms.
     */
    private String messageSpaceId;
    /**
     * Credit cost returned by the credit processor for that request; when it is -1 no dialog is
     * shown.
     */
    private long creditAmount;
    /**
     * Spinner shown while CreditFetchTask runs, created lazily by getProgressDialog.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Default text color and size, read once here and overridden per row by a stationery's font
     * settings in bindView.
     */
    private int plainTextColor;
    private int plainTextSize;

    /**
     * Uses the refresh item layout and enables the thumb overlay; the default text color and size
     * come from resources once, so each bind only copies them.
     */
    public AdapterSpaceRefresh(Context c) {
        super(c, R.layout.layout_space_message_item_refresh);
        plainTextColor = c.getResources().getColor(R.color.space_plain_text_color);
        plainTextSize = c.getResources().getInteger(R.integer.space_plain_text_size);
        setThumbOverlayEnabled(true);
    }

    /**
     * Key for the fetch flag lookup; it must be set through setSpaceId before notifyDataSetChanged
     * for rows to appear.
     */
    private String spaceId;
    /**
     * Result of the last flag read; while false, getCount returns 0 and every row is hidden even
     * if the cursor holds data.
     */
    private boolean fetched;

    @Override
    public int getCount() {
        return fetched ? super.getCount() : 0;
    }

    /**
     * The fetching thread sets the flag; it is read here, on the main thread, so the count that
     * the list sees changes only together with a notify.
     */
    @Override
    public void notifyDataSetChanged() {
        // Boolean.TRUE.equals treats a missing (null) flag as not fetched, so a space whose flag
        // was never set shows no rows.
        fetched = Boolean.TRUE.equals(SpaceMessageProcessor3.getInstance().getFetchFlag(spaceId));
        super.notifyDataSetChanged();
    }

    @Override
    public View newView(Context c, Cursor cursor, ViewGroup parent) {
        // The base class creates the view and its ViewHolder tag; this adds the views that only
        // the refresh layout has.
        View view = super.newView(c, cursor, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.plainTitleView = (TextView) view.findViewById(R.id.id_message_item_plain_title);
        holder.refreshToTopView = (TextView) view.findViewById(R.id.id_space_message_item_refresh_to_top);
        holder.labelView = (TextView) view.findViewById(R.id.id_space_message_item_label);
        holder.stationeryLayout = (StationeryLinearLayout) view.findViewById(R.id.id_layout_message_holder);
        holder.creditView = (TextView) view.findViewById(R.id.id_space_message_item_credit_get);
        holder.arrowView = (TextView) view.findViewById(R.id.id_space_message_item_arrow);
        // Listeners are attached once per created view, so the row is found from the position tag
        // that bindView rewrites on every bind, not captured here.
        holder.refreshToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position that bindView stored under the shared position id.
                int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
                refreshToTop(position);
            }
        });
        holder.creditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
                receiveCredit(position);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base bind runs first, and the next lines reset the pk label, pk status and action
        // views that a recycled item may still hold from an earlier row.
        super.bindView(view, context, cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.pkLabelView.setVisibility(View.GONE);
        holder.pkStatusView.setText("");
        holder.preferView.setVisibility(View.VISIBLE);
        holder.commentView.setVisibility(View.VISIBLE);
        holder.forwardView.setVisibility(View.VISIBLE);
        // _is_home is compared with the text "true", so any other value, null included, counts as
        // not home.
        String isHome = cursor.getString(cursor.getColumnIndex("_is_home"));
        String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
        // Optional columns are looked up with a -1 check and keep their defaults when absent: not
        // shared, no share text and status 0.
        int shareMessageIndex = cursor.getColumnIndex("_shared_message");
        boolean isSharedMessage = false;
        if (shareMessageIndex != -1) {
            // Any value other than the text "0" counts as shared.
            isSharedMessage = (!cursor.getString(shareMessageIndex).equals(String.valueOf(0)));
        }
        String shareMessage = null;
        int shareMessageIndex2 = cursor.getColumnIndex("_share_attach_text");
        if (shareMessageIndex2 != -1) {
            shareMessage = cursor.getString(shareMessageIndex2);
        }

        int status = 0;
        int statusIndex = cursor.getColumnIndex("_status");
        if (statusIndex != -1) {
            status = cursor.getInt(statusIndex);
        }

        // status 0: sent, -1: sending, anything else: failed and can be resent
        if(status == 0){
            // Only the login user's own home messages get the button, and message type 14 gets a
            // different caption. For example, a sent row with _is_home "true" that the login user
            // published shows the button and hides the label.
            if (LoochaSettings.getLoginUserId().equals(publisherId) && String.valueOf(true).equals(isHome)) {
                if (String.valueOf(14).equals(messageType)) {
                    holder.refreshToTopView.setText(R.string.refresh_to_prefecture_top);
                } else {
                    holder.refreshToTopView.setText(R.string.refresh_to_top);
                }
                holder.refreshToTopView.setVisibility(View.VISIBLE);
                holder.labelView.setVisibility(View.GONE);
            } else {
                // Label priority is home, then shared, then personal, so a shared home message is
                // labelled home.
                holder.refreshToTopView.setVisibility(View.GONE);
                holder.labelView.setVisibility(View.VISIBLE);
                if (String.valueOf(true).equals(isHome)) {
                    holder.labelView.setText(R.string.space_message_home);
                } else if (isSharedMessage) {
                    holder.labelView.setText(R.string.space_message_share);
                } else {
                    holder.labelView.setText(R.string.space_message_personal);
                }
            }
        }else if(status == -1){
            holder.refreshToTopView.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(R.string.pm_sending);
        }else{
            // Failed rows reuse the same button with a resend caption; refreshToTop tells the two
            // cases apart by reading the status again.
            holder.refreshToTopView.setText(R.string.space_message_resend);
            holder.refreshToTopView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.GONE);
        }

          //receive credit
        if (status == 0&&LoochaSettings.getLoginUserId().equals(publisherId)) {
            holder.creditView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
            holder.creditView.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
            long getCredit = cursor.getLong(cursor.getColumnIndex("_get_credit"));
            holder.creditView.setText(getCredit + "");
        }else{
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.creditView.setVisibility(View.GONE);
        }

        // Both badges are hidden first, so a recycled view never keeps a badge from a previous
        // row.
        holder.bollView.setVisibility(View.GONE);
        holder.doubleView.setVisibility(View.GONE);
        if (String.valueOf(14).equals(messageType)) {
            holder.bollView.setVisibility(View.VISIBLE);
        } else if (String.valueOf(13).equals(messageType)) {
            holder.doubleView.setVisibility(View.VISIBLE);
        } else if (String.valueOf(4000).equals(messageType)) {
            // Pk status 1, 2 and 3 each map to their own text, and any other value gets the
            // unknown suffix text. That text goes into the prefer view next to a pk icon sized
            // from its minimum width and height, and the forward view is hidden.
            int pkStatus = cursor.getInt(cursor.getColumnIndex("_pk_status"));
            String iconUrl = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
            String pkStatusDesc;
            switch (pkStatus) {
                case 1:
                    pkStatusDesc = getContext().getString(R.string.wait_challenger);
                    break;
                case 2:
                    pkStatusDesc = getContext().getString(R.string.pk_now);
                    break;
                case 3:
                    pkStatusDesc = getContext().getString(R.string.pk_over);
                    break;
                default:
                    pkStatusDesc = getContext().getString(R.string.str_campus_music_unkown_suffix);
            }
            if (null == pkStatusDesc) {
                holder.preferView.setText(R.string.pking);
            } else {
                holder.preferView.setText(pkStatusDesc);
            }
            Drawable pkIcon = getContext().getResources().getDrawable(R.drawable.ic_campus_waterfall_item_pk);
            pkIcon.setBounds(0, 0, pkIcon.getMinimumWidth(), pkIcon.getMinimumHeight());
            holder.preferView.setCompoundDrawables(pkIcon, null, null, null);
            holder.forwardView.setVisibility(View.GONE);

            holder.pkLabelView.setVisibility(View.VISIBLE);
            holder.pkStatusView.setText(StringUtils.isBlank(pkStatusDesc) ? getContext().getString(R.string.str_campus_music_unkown_suffix) : pkStatusDesc);

            holder.contentHolder.pkIconView.setVisibility(View.VISIBLE);
            // With a blank second thumbnail url the pk icon shows the disabled image; otherwise
            // this method sets no image on it.
            if (StringUtils.isBlank(iconUrl)) {
                holder.contentHolder.pkIconView.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
            }
        }

        // Locals start from the defaults, so a stationery with an unparsable font size or color
        // falls back to them; parse failures are only printed.
        int plainTextSize = this.plainTextSize;
        int plainTextColor = this.plainTextColor;
        // Left and right padding always keep the layout's current values; only top and bottom are
        // recomputed below.
        int paddingLeft = holder.stationeryLayout.getPaddingLeft();
        int paddingRight = holder.stationeryLayout.getPaddingRight();
        int paddingTop = holder.stationeryLayout.getPaddingTop();
        int paddingBottom = holder.stationeryLayout.getPaddingBottom();
        String strId = cursor.getString(cursor.getColumnIndex("_stationery_name"));
        if (StringUtils.isNotBlank(strId)) {
            Stationery stationery = new Stationery(strId);
            // getColumnIndexOrThrow means a cursor that has a non-blank stationery name must also
            // carry both font columns.
            String strFontSize = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_font_size"));
            String strFontColor = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_text_color"));

            if (StringUtils.isNotBlank(strFontSize)) {
                try {
                    plainTextSize = Integer.parseInt(strFontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (StringUtils.isNotBlank(strFontColor)) {
                try {
                    plainTextColor = CampusHelper.parseColorHex(strFontColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DrawableSet drawableSet = DrawableSet.get(strId);
            // vertical padding depends on the stationery's cell layout
            switch (drawableSet.cellIndex) {
                // Cells 1, 3 and 4 take the full cell height at the top and two thirds at the
                // bottom, and other cells swap them. Example: cellHeight 30 with cellIndex 3 gives
                // top 30 and bottom 20, using integer division.
                case 1:
                case 3:
                case 4:
                    paddingTop = drawableSet.cellHeight;
                    paddingBottom = (drawableSet.cellHeight * 2) / 3;
                    break;
                default:
                    paddingBottom = drawableSet.cellHeight;
                    paddingTop = (drawableSet.cellHeight * 2) / 3;

            }
            holder.stationeryLayout.setStationery(stationery);
            // The stationery is also kept as a tag under stationeryId; the plain branch sets that
            // tag to null.
            holder.stationeryLayout.setTag(R.id.stationeryId, stationery);
            holder.stationeryLayout.invalidate();


        } else {
            // Without a stationery both vertical paddings use the normal space padding, and the
            // stationery and its tag are cleared.
            paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
            paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
            holder.stationeryLayout.setTag(R.id.stationeryId, null);
            holder.stationeryLayout.setStationery(null);
            holder.stationeryLayout.invalidate();
        }
        holder.stationeryLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Rewritten on every bind because the click listener set in newView reads it to find the
        // row.
        holder.refreshToTopView.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
        // The size is applied in dip units, so a stationery font size of 16 gives 16dip text.
        holder.contentHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, plainTextSize);
        holder.contentHolder.textView.setTextColor(plainTextColor);

        // For a shared message with share text, the text view shows the share text, then " // ",
        // then the body, with a null body treated as empty. Example: share text "nice" and body
        // "hi" give "nice // hi".
        if (isSharedMessage && !StringUtils.isBlank(shareMessage)) {
            String messageBody = cursor.getString(cursor.getColumnIndex("_text_message"));
            messageBody = messageBody == null ? "" : messageBody;
            holder.contentHolder.setTextWithLinks(shareMessage + " // " + messageBody, null, null);
        }

        //plain title text
        if (holder.plainTitleView != null) {
            int linkIndex = cursor.getColumnIndex("_web_link");
            // A non-blank web link marks a link message: its title replaces the normal content,
            // the pk icon becomes invisible, and the message layout gets a fixed background color
            // instead of transparent.
            boolean isShareMessage = linkIndex != -1 && !StringUtils.isBlank(cursor.getString(linkIndex));
            if (isShareMessage) {
                String linkTitle = cursor.getString(cursor.getColumnIndex("_message_title"));
                holder.contentHolder.pkIconView.setVisibility(View.INVISIBLE);
                holder.contentHolder.normalContentView.setVisibility(View.GONE);
                holder.messageLayout.setBackgroundColor(Color.parseColor("#dcdcdc"));
                holder.plainTitleView.setVisibility(View.VISIBLE);
                holder.plainTitleView.setText(linkTitle);
            } else {
                holder.plainTitleView.setVisibility(View.GONE);
                holder.contentHolder.normalContentView.setVisibility(View.VISIBLE);
                holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // Layouts without a plain title view always show the normal content on a transparent
            // background.
            holder.contentHolder.normalContentView.setVisibility(View.VISIBLE);
            holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Left empty, so this adapter binds no publisher details into the row.
     */
    @Override
    protected void bindPublisher(ViewHolder holder, Cursor cursor) {

    }

    @Override
    protected String formatTime(long currentTimeMillis, Cursor cursor) {
        // Link messages, those with a non-blank _web_link, get the share description appended to
        // the base time text after a space.
        String timeText = super.formatTime(currentTimeMillis, cursor);
        int linkIndex = cursor.getColumnIndex("_web_link");
        boolean isShareMessage = linkIndex != -1 && !StringUtils.isBlank(cursor.getString(linkIndex));
        if (isShareMessage) {
            timeText += (" " + getContext().getString(R.string.share_message_desc));
        }
        return timeText;
    }

    /**
     * Moves the shared cursor to the tapped position. Returns false only when that move fails or a
     * sent row is not the login user's home message; otherwise it returns true, including when no
     * dialog is shown because the cost was -1.
     */
    private boolean refreshToTop(int position) {

        Cursor cursor = getCursor();
        if (!cursor.moveToPosition(position)) {
            AppLogger.warn(LOG_TAG, "couldn't move cursor to position ", position);
            return false;
        }

        int status = 0;
        int statusIndex = cursor.getColumnIndex("_status");
        if (statusIndex != -1) {
            status = cursor.getInt(statusIndex);
        }

        if(status == 0){
            String isHome = cursor.getString(cursor.getColumnIndex("_is_home"));
            String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
            // Only an _is_home of exactly "false" is rejected here, so the check is looser than
            // the one in bindView.
            if (!LoochaSettings.getLoginUserId().equals(publisherId) || String.valueOf(false).equals(isHome)) {
                AppLogger.warn(LOG_TAG, "not home message or user's message");
                return false;
            }

            String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
            // Kept in fields because the confirmation arrives later through onClick, which has no
            // cursor.
            messageSpaceId = spaceId;
            // The cost is looked up for the key "1000". A result of -1 skips the dialog, shows a
            // wait-for-sync toast and starts a credit refresh, so the user has to tap again.
            creditAmount = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1000));

            if(creditAmount != -1){
                getDecreaseDialog(getContext().getString(R.string.refresh_to_top_decrease_confirm, creditAmount + ""), creditAmount).show();
            }else{
                ToastHelper.showToast(getContext(), getContext().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT, 1);
                ActionCreditProcessor.getInstance().refresh();
            }
        }else{
            // Rows with a non-zero status are rebuilt as a cached message and passed to the resend
            // command. Nothing happens when building returns null, and any exception is only
            // printed.
            try {
                CacheSpaceMessage cacheMessage = buildCacheMessage(cursor);
                if (cacheMessage != null) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_space_message", cacheMessage);
                    CommandDispatcher.getInstance(context).execute(R.string.menu_space_message_resend, intent, context, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Starts a background fetch only when _get_credit is above zero; a zero or negative count does
     * nothing but still returns true.
     */
    private boolean receiveCredit(int position) {

        Cursor cursor = getCursor();
        if (!cursor.moveToPosition(position)) {
            AppLogger.warn(LOG_TAG, "couldn't move cursor to position ", position);
            return false;
        }

        String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
        long getCredit = cursor.getLong(cursor.getColumnIndex("_get_credit"));
        if (getCredit > 0) {
            new CreditFetchTask().execute(spaceId);
        }

        return true;
    }

    /**
     * The first call builds the dialog with its confirm button routed to this adapter's onClick
     * and a cancel button without a listener. Later calls only update the message and the right
     * title, which shows the cost with a minus sign: a cost of 5 gives "-5".
     */
    private CustomDialog getDecreaseDialog(String credit, long decreaseValue) {

        if (decreaseDialog == null) {
            decreaseDialog = (new CustomDialog.Builder(getContext())).
                    setIcon(R.drawable.ic_credit_decrease_new).setTitle(R.string.refresh_to_top_decrease_credit).setMessage(credit).setRightTitle("-" + decreaseValue).
                    setTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title)).setPositiveButton(com.teltano.loochashareutil.R.string.confirm, this).setNegativeButton(com.seltevo.portalclient.R.string.cancel, null).create();
        } else {
            decreaseDialog.setContentText(credit);
            decreaseDialog.setRightTitleText("-" + decreaseValue);
        }
        return decreaseDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked. A blank saved space id means refreshToTop never
        // stored one, and then nothing is sent.
        if (!StringUtils.isBlank(messageSpaceId)) {
            new RefreshToTopTask().execute(new String[]{messageSpaceId, String.valueOf(creditAmount)});
        }
    }

    /**
     * Created once and kept, so CreditFetchTask shows and dismisses the same spinner instance.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(CustomProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(R.string.receive_credit_from_message));
        }
        return progressDialog;
    }

    /**
     * Static, with no reference to the adapter, so results are shown as toasts on the application
     * context. Its parameters are the space id and the credit cost as text, in that order.
     */
    private static class RefreshToTopTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] oParams) {
            return sendRefreshToTop((String[]) oParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            // sendRefreshToTop returns only strings or null.
            String code = (String) result;
            showRefreshResult(code);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "0" on success, "-1" on a connection failure, or the server's error code. Code
         * 98 also triggers a credit sync so the next attempt has current rules. Other exceptions
         * (an HTTP error answer) are logged and reported as null, the general failure.
         */
        protected String sendRefreshToTop(String... params) {
            String resultCode = null;
            try {
                // Any return without an exception is treated as success.
                ActionCreditProcessor.getInstance().reportCredit(params[0], params[1]);
                resultCode = "0";
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    resultCode = "-1";
                } else if (e instanceof ServerResponseException) {
                    ServerResponseException resposeErro = ((ServerResponseException) e);
                    resultCode = resposeErro.getStatusMessage();
                    if(String.valueOf(98).equals(resultCode)) {
                        ActionCreditProcessor.getInstance().refresh();
                    }
                } else {
                    e.printStackTrace();
                }
            }
            return resultCode;
        }

        protected void showRefreshResult(String result){
            // Codes 19 and 97 show the same not-on-homepage text. 96 shows not enough credit, 98
            // asks the user to wait for credit sync and 1 shows a general failure; null or any
            // unlisted code shows the refresh-failed text.
            if ("-1".equals(result)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            }else if("19".equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.message_not_in_hompage), Toast.LENGTH_SHORT, 1);
            }else if(String.valueOf(96).equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.credit_not_enough), Toast.LENGTH_SHORT, 1);
            }else if("97".equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.message_not_in_hompage), Toast.LENGTH_SHORT, 1);
            }else if(String.valueOf(98).equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT, 1);
            }else if("1".equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
            }else if("0".equals(result)){
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.refresh_to_top_success), Toast.LENGTH_SHORT, 1);
            }else {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.refresh_to_top_fail), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * An inner class, because it uses the adapter's progress dialog and context.
     */
    private class CreditFetchTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... oParams) {
            return requestCredit(oParams);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed at the start of onPostExecute on every
            // outcome.
            getProgressDialog().show();
        }

        /**
         * Returns a UserCredit on success, "-1" on a connection failure, the server's status
         * message on a server error, and "0" for any other exception, after printing it.
         */
        protected Object requestCredit(String... params) {
            Object result;
            try {
                result = SpaceMessageProcessor3.getInstance().loadUserCreditByMessage(params[0]);
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    result = "-1";
                } else if (e instanceof ServerResponseException) {
                    ServerResponseException resposeErro = ((ServerResponseException) e);
                    result = resposeErro.getStatusMessage();
                } else {
                    e.printStackTrace();
                    result = "0";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            getProgressDialog().dismiss();
            // Anything other than a UserCredit with a non-blank now_credit counts as failure. The
            // text result then selects the toast: "-1" shows the network error, "98" asks the user
            // to wait for sync, and anything else, "0" included, shows a generic failure.
            if (result == null || (!(result instanceof UserCredit)) || StringUtils.isBlank(((UserCredit) result).now_credit)) {
                if ("-1".equals(result)) {
                    ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else if(String.valueOf(98).equals(result)){
                    ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT, 1);
                }else {
                    ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.receive_credit_from_message_fail), Toast.LENGTH_SHORT, 1);
                }
            } else {
                // On success the current credit and the commos field are passed to the delegate's
                // credit display, using the adapter's context.
                CampusAppDelegate.showCreditAddition(AdapterSpaceRefresh.this.getContext(), ((UserCredit) result).now_credit, ((UserCredit) result).commos);
            }
        }
    }

    @Override
    protected void addDeleteMenu(String publisherId, String ownerId, int type, ArrayList<Integer> arrayList) {
        // The delete entry is added only for a logged-in user who published or owns the message,
        // and never for types 1 and 2.
        if(!StringUtils.isBlank(LoochaSettings.getLoginUserId()) && (LoochaSettings.getLoginUserId().equals(publisherId) || LoochaSettings.getLoginUserId().equals(ownerId))) {
            switch (type) {
                case 1:
                case 2:
                    break;
                default:
                    arrayList.add(R.string.menu_space_message_delete);
                    break;
            }
        }
    }

    /**
     * Only stores the id; the list reflects it at the next notifyDataSetChanged, when the fetch
     * flag is read again.
     */
    public void setSpaceId(String dataId) {
        this.spaceId = dataId;
    }
}
