/*
 * A list adapter, backed by a cursor, for the props a user owns. Each row reads the name, icon
 * source, type and count columns, then shows either a gift image or an icon from IconLoader. The
 * icon is dimmed when the count is zero or less. bindCell picks the image and the button label
 * through the Commodity type checks, and every emotion prop row shares one lazily built label from
 * checkCondition. onTitleClicked moves the shared cursor to the tapped row and shows a toast only
 * for emotion props.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterUserProps extends AdapterCommodityProps {
    public AdapterUserProps(Context context) {
        super(context,
                R.layout.layout_gift_item);
    }

    /**
     * Fixed at false for every row, whatever the row's type or count.
     */
    @Override
    protected boolean canBuy() {
        return false;
    }

    @Override
    protected void bindCell(View view, TitleViews holder, Context context, Cursor cursor, int position) {
        view.setVisibility(View.VISIBLE);
        // The row position is stored on the view under indexPosition on every bind, so a recycled
        // view always points at the row it currently shows.
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
        String iconName = cursor.getString(cursor.getColumnIndex("_name"));
        String iconDownloadUrl = cursor.getString(cursor.getColumnIndex("_icon_src"));
        long commodityType = cursor.getLong(cursor.getColumnIndex("_type"));
        int quantity = cursor.getInt(cursor.getColumnIndex("_count"));
        // Gift rows prefer the cover image and use the frame image only when the cover is blank.
        // If both are blank, the blank cover value is still passed to loadImage.
        if (Commodity.isGiftCommodtiy(commodityType)) {
            String gifTUrl = cursor.getString(cursor.getColumnIndex("_cover_src"));
            if (StringUtils.isBlank(gifTUrl)) {
                String gifTUrl2 = cursor.getString(cursor.getColumnIndex("_frame_src"));
                if (!StringUtils.isBlank(gifTUrl2)) {
                    gifTUrl = gifTUrl2;
                }
            }
            ((GiftLoadableImageView) holder.area).setImageDrawable(null);
            ((GiftLoadableImageView) holder.area).loadImage(gifTUrl);
        } else {
            ((GiftLoadableImageView) holder.area).loadImage(null);
            // IconLoader may return null. In that case no alpha is set and the image area is
            // cleared with a null drawable.
            Drawable drawable = IconLoader.getIcon(iconName, iconDownloadUrl);
            // A positive count draws the icon at full opacity (255). A count of zero or less draws
            // it at 75 of 255, so an empty stock looks faded.
            if (quantity > 0 && drawable != null) {
                drawable.setAlpha(255);
            } else if (drawable != null) {
                drawable.setAlpha(75);
            }
            ((GiftLoadableImageView) holder.area).setImageDrawable(drawable);
        }
        // The credit text is reset on every bind because views are recycled: grey colour, no
        // compound drawables and the plain name. The activity props branch below overwrites only
        // the text.
        holder.credit.setTextColor(Color.parseColor("#8a8a8a"));
        holder.credit.setCompoundDrawables(null, null, null, null);
        holder.credit.setText(iconName);

        // The badge is hidden explicitly for non-special types, so a recycled row never keeps the
        // special badge or background.
        if (Commodity.isSpecialCommodtiy(commodityType)) {
            holder.special.setVisibility(View.VISIBLE);
            holder.buy.setBackgroundResource(R.drawable.bg_buy_special);
        } else {
            holder.special.setVisibility(View.GONE);
            holder.buy.setBackgroundResource(R.drawable.bg_buy_normal);
        }

        // The first matching type check wins: emotion props, then gift, then activity props. For a
        // gift, a count of 0 is shown as 1 in send_gift. For activity props with name "Hat" and
        // count 3, the credit reads "Hatx3".
        if (Commodity.isEmoPropsCommodtiy(commodityType)) {
            holder.buy.setText(checkCondition());
        } else if (Commodity.isGiftCommodtiy(commodityType)) {
            if(quantity <=0) quantity = 1;
            holder.buy.setText(getContext().getString(R.string.send_gift, String.valueOf(quantity)));
        } else if(Commodity.isActivityPropsCommodtiy(commodityType)){
            holder.credit.setText(iconName+"x"+quantity);
            holder.buy.setText(getContext().getString(R.string.activity_props));
        }else {
            holder.buy.setText(iconName);
        }
    }

    /**
     * Built once per adapter instance and reused for every emotion prop row.
     */
    private CharSequence cachedLabel;

    /**
     * Because the span runs from index 0 to 2, str_prop must hold at least two characters, or
     * setSpan throws.
     */
    private CharSequence checkCondition() {
        if (cachedLabel == null) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_prop);
            // An ImageSpan draws its drawable within the drawable's bounds. Without setBounds the
            // bounds stay empty and the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            SpannableString s = new SpannableString(getContext().getString(R.string.str_prop));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // the icon is drawn over the first two characters of the label
            s.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cachedLabel = s;
        }
        return cachedLabel;
    }

    /**
     * This moves the adapter's shared cursor, so the cursor is left on the tapped row. Types other
     * than emotion props get no feedback, and a failed move only logs a warning.
     */
    @Override
    protected void onTitleClicked(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            if (Commodity.isEmoPropsCommodtiy(type)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.prop_using), Toast.LENGTH_SHORT);
            }
        } else {
            AppLogger.warn(AdapterUserProps.class.getSimpleName(), "couldn't move cursor to position ", position);
        }
    }
}
