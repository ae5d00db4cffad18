// Stand-in for the Baidu Map SDK (not served): one page of a POI search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> pois;
    private int totalPageNum;

    PoiResult(ERRORNO error, List<PoiInfo> pois, int totalPageNum) {
        this.error = error;
        this.pois = pois;
        this.totalPageNum = totalPageNum;
    }

    /** The POIs of this page (an ArrayList), or null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}
