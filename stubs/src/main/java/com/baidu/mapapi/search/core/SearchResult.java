// Stand-in for the Baidu search SDK (SearchResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.core;

/** The outcome of a search. */
public class SearchResult {
    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }
}
