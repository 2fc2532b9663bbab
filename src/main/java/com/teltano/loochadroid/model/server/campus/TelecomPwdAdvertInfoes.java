/*
 * Wrapper for a list of adverts, with two long values, time and out, kept beside it.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

public class TelecomPwdAdvertInfoes extends CollectionBase<TelecomPwdAdvertInfo> {
    public long time;
    public long out;

    public List<TelecomPwdAdvertInfo> adverts;

    @Override
    public List<TelecomPwdAdvertInfo> getList() {
        return null;
    }
}
