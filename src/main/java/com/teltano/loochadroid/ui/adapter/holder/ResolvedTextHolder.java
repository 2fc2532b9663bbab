/*
 * A single-image holder whose text falls back to a group-join notice when the content is blank.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.StringUtils;

public class ResolvedTextHolder extends SingleImageHolder {
    public ResolvedTextHolder(int message3Type, View convertView, Context context) {
        super(message3Type, convertView, context);
    }

    @Override
    protected void setTextInfo(String contentInfo, String owneInfo, String mediaInfo, String def) {
        // The notice comes from the def value. If it is non-blank the content becomes mediaInfo
        // followed by the notice; otherwise the content passes through unchanged.
        if (StringUtils.isBlank(contentInfo)) {
            String tip = SpaceMessageProcessor3.getInstance().getAddToGroupNotice(def);
            if (!StringUtils.isBlank(tip)) {
                contentInfo = mediaInfo + tip;
            }
        }
        super.setTextInfo(contentInfo, owneInfo, mediaInfo, def);
    }
}
