/*
 * Passes an MContent through unchanged, so content that is already an MContent needs no
 * conversion.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.MContent;

public class NetworkHandler extends ContentHandler<MContent> {

    @Override
    public Class getItemClass() {
        return MContent.class;
    }

    @Override
    public MContent convert(MContent mContent) {
        return mContent;
    }
}
