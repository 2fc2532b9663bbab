/*
 * Shows the parent adapter's fan rows in the learn-pa personal item layout, restyling each row so
 * the list reads as one card whose final row closes it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.R;

public class AdapterLearnPaFans extends AdapterTopTenFans {

    public AdapterLearnPaFans(Context context) {
        super(context, R.layout.layout_learn_pa_personal_item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Both branches set the background and the divider, so a recycled row never keeps the
        // styling of its previous position.
        if(position >= getCount() - 1) {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
