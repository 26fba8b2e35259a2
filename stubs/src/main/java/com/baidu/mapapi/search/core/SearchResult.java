// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult (SDK not served by any registry).
package com.baidu.mapapi.search.core;

/** Base of search answers; {@link #error} tells whether the search succeeded. */
public abstract class SearchResult {

    public enum ERRORNO {
        NO_ERROR
    }

    public ERRORNO error;

    protected SearchResult() {
    }
}
