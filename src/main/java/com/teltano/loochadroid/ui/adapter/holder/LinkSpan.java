/*
 * A URL span that dials tel: links through the default URLSpan behaviour and opens every other
 * link in ActWebView.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.ActWebView;

public class LinkSpan extends URLSpan {
    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String link = getURL();
        if (link.startsWith("tel:")) {
            super.onClick(widget);
        } else {
            Context context = widget.getContext();
            Intent intent = new Intent(context, ActWebView.class);
            // The title extra is blank and the link goes in intent_url.
            intent.putExtra("title", "");
            intent.putExtra("intent_url", link);
            context.startActivity(intent);
        }
    }
}
