/*
 * Holds one page of items and the tokens used to request its neighbouring pages.
 */
package com.teltano.loochadroid.cachebean;

import java.util.List;

public class PagedList<DATA> {
    public String prevToken;
    public String nextToken;
    public List<DATA> items;
}
