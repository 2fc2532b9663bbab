/*
 * Serializable holder for a record's title, summary, image and thumbnail URLs, content, link and
 * type, with no behavior.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

public class CacheRecord implements Serializable {
    public String title;
    public String summary;
    public String imageUrl;
    public String thumbUrl;
    public String content;
    public String link;
    public int type;
}
