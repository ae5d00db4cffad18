package com.welbefen.kit;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.CollectionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads one COLLECTION_LIST item. Only collected files can be listed: the file is the item's
 * "message" (a file message) or the item itself, and must have a download_url.
 */
public class CollectionParser {

    /**
     * The collected file, or null when the item holds no file (a link, a text message).
     */
    public CollectionObject parse(JSONObject item) {
        if (item == null) {
            return null;
        }
        JSONObject file = item.getJSONObject("message") != null ? item.getJSONObject("message") : item;
        if (file.getString("download_url") == null) {
            return null;
        }
        CollectionObject collection = new CollectionObject();
        collection.setFile_name(file.getString("name") != null ? file.getString("name") : file.getString("file_name"));
        collection.setContent_type(file.getString("content_type"));
        collection.setDownload_url(file.getString("download_url"));
        collection.setThumbnail_url(file.getString("thumbnail_url"));
        collection.setOwa_url(file.getString("owa_url") != null ? file.getString("owa_url") : file.getString("preview_url"));
        collection.setFile_size(file.containsKey("size") ? file.getLongValue("size") : file.getLongValue("file_size"));
        collection.setSender_id(item.containsKey("sender_id") ? item.getIntValue("sender_id") : file.getIntValue("sender_id"));
        collection.setCreated_at(String.valueOf(millis(item.getString("created_at"))));
        return collection;
    }

    /**
     * Milliseconds from either milliseconds as text or an ISO 8601 time ("2024-05-01T10:00:00+08:00");
     * 0 when absent or unreadable.
     */
    static long millis(String time) {
        if (time == null || time.length() == 0) {
            return 0;
        }
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
