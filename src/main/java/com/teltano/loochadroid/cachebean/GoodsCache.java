/*
 * Serializable holder for a goods item plus the cover image, titles, detail link and status shown
 * with it.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.GoodsItem;

import java.io.Serializable;

public class GoodsCache implements Serializable {
    public GoodsItem goods;
    public String coverUrl;
    public String title;
    public String subtitle;
    public String detailUrl;
    public String status;
}
