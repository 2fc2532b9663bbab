/*
 * Advert record with name, logo, redirect and url links, an int type, a long interval, and an
 * untyped deprecated payload.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class Advertise extends BaseServerEntity {
    public String name;
    public String android;
    public String logo;
    public String redirect;
    public String url;
    public int type;
    public long time;//轮询时间间隔
    @Deprecated
    public Object data;//用于swift、flash等
}
