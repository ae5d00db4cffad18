// Stand-in for the Baidu Map search server (not served): POI search in the shipped POI data
// (PoiStore). Answers reach the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a city keyword search or a uid detail search from the local PoiStore records, where the
 * real Baidu PoiSearch queries Baidu's servers, and posts each result to the listener on the main
 * looper; after destroy the calls return false and answers still pending are dropped.
 */
public class PoiSearch {
    private static final int PAGE_CAPACITY = 10; // the SDK's default page size

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            throw new IllegalArgumentException("option or city or keyword can not be null");
        }
        if (destroyed) {
            return false;
        }
        List<JSONObject> found = PoiStore.search(option.city, option.keyword);
        int pages = (found.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY;
        final PoiResult result;
        if (option.pageNum < 0 || option.pageNum >= pages) {
            result = new PoiResult(ERRORNO.RESULT_NOT_FOUND, null, pages);
        } else {
            ArrayList<PoiInfo> page = new ArrayList<PoiInfo>();
            int end = Math.min(found.size(), (option.pageNum + 1) * PAGE_CAPACITY);
            for (int i = option.pageNum * PAGE_CAPACITY; i < end; i++) {
                page.add(PoiStore.toPoiInfo(found.get(i)));
            }
            result = new PoiResult(ERRORNO.NO_ERROR, page, pages);
        }
        PoiStore.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null || option.uid == null) {
            throw new IllegalArgumentException("option or uid can not be null");
        }
        if (destroyed) {
            return false;
        }
        JSONObject r = PoiStore.byUid(option.uid);
        final PoiDetailResult result = r == null
                ? new PoiDetailResult(ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiDetailResult(ERRORNO.NO_ERROR, r.getString("tag"));
        PoiStore.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
