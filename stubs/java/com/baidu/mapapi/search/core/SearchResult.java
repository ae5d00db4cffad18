// Stand-in for the Baidu Map SDK (not served): base of every search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
