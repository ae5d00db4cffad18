// Stand-in for the Baidu Map SDK (not served): receives PoiSearch answers.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
