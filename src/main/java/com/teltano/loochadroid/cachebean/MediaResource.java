/*
 * Serializable media entry whose equality is keyed on URL and version, with a lazily built
 * FriendCache view of its URL, title and extra.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

public class MediaResource implements Serializable {
    public String url;
    public String title;
    public String extra;
    public String name;
    public String version;
    public boolean selected;

    /**
     * Built on the first getResource call and then reused, so later changes to url, title or extra
     * do not reach it.
     */
    private FriendCache cachedResource;

    public MediaResource(){
        // Both constructors set version "1", so entries that differ only in title or extra compare
        // equal.
        this.version = "1";
    }

    public MediaResource(String url, String title, String extra) {
        this.url = url;
        this.title = title;
        this.extra = extra;
        this.version = "1";
    }

    public FriendCache getResource() {
        if (cachedResource == null) {
            cachedResource = new FriendCache(url, title, extra);
        }
        return cachedResource;
    }

    @Override
    public boolean equals(Object o) {
        // Throws if url or version is null. hashCode is overridden to match this equality.
        return o instanceof MediaResource && url.equals(((MediaResource)o).url) && version.equals(((MediaResource) o).version);
    }

    @Override
    public int hashCode() {
        // Unlike equals, this tolerates null url or version.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return (title != null ? title : "");
    }
}
