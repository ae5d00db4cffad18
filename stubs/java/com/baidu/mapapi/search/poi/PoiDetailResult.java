// Stand-in for the Baidu Map SDK (not served): the detail of one POI.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private final String tag;

    PoiDetailResult(ERRORNO error, String tag) {
        this.error = error;
        this.tag = tag;
    }

    /** The POI's category, e.g. "美食;中餐厅". */
    public String getTag() {
        return tag;
    }
}
