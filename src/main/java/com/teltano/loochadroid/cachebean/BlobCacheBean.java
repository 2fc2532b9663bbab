package com.teltano.loochadroid.cachebean;

/**
 * BlobCache under the name that the campus home presenter uses.
 */
public class BlobCacheBean<DATA> extends BlobCache<DATA> {
}
