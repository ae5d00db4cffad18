/*
 * Models one chat message as a serializable bean whose fields mirror stored columns, with
 * structured parts kept twice: as JSON text for storage and as objects for use. The convert
 * methods move data between the two forms only when called, so after loading a row the object
 * fields stay empty or stale until the matching convert call, and convertShareGraphJson must run
 * before graph_json reflects shareLink. getLocalAttach_json builds its JSON from uploadFiles when
 * no explicit value is set, and convertUploadFiles reverses that. getMessageMode and
 * isNewVoiceMessage classify a message from message_type and a few other fields.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UploadFile;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message (a row of DBStoreHelper's message table). Structured parts are kept as JSON
 * text in their columns and turned into objects by the convertXxx methods:
 * articles_json -> articleList, graph_json <-> shareLink, local_attach <-> uploadFiles.
 */
public class ConversationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** How a message is shown: a file sent by the user, a file received, or anything else. */
    public enum Mode {
        /**
         * getMessageMode picks one of these; OTHER also covers images, videos and voice clips that
         * carry a file.
         */
        SENDER_FILE, RECEIVE_FILE, OTHER
    }

    // local row id
    private long id;
    private int message_id;
    private int conversation_id;
    private int current_user_id;
    private int sender_id;
    private String type;
    // milliseconds, as text
    private String created_at;
    // "text_message", "image", "video", "voice_file", "share_link", "plugin_message", ...
    private String message_type;
    private String body_text;
    private int article_count;
    private String articles_json;
    private String content_type;
    private int file_id;
    private String icon;
    private String name;
    private int size;
    // seconds of a voice message
    private int duration;
    // "true" while a received voice message has not been played
    private String new_flag;
    private String download_url;
    private String open_preview_url;
    private String preview;
    private String preview_url;
    private String thumbnail_url;
    private String owa_url;
    private String system;
    // 0 sent, 1 sending, anything else failed
    private int messageSendState;
    // JSON of the share link (share_link messages)
    private String graph_json;
    private long file_upload_start_index;
    private boolean original_image;
    private boolean forward;
    private boolean needTime;
    /**
     * The explicit local_attach value; when it is null or empty, getLocalAttach_json derives one
     * from uploadFiles instead, and convertUploadFiles reads it only when it starts with "[".
     */
    private String localAttach_json;
    /**
     * Starts empty and is swapped for a new list on each convertArticleList call, so references
     * taken earlier keep the old contents.
     */
    private List<ConversationMessageArticle> articleList = new ArrayList<ConversationMessageArticle>();
    /**
     * Null until set directly or rebuilt by convertUploadFiles.
     */
    private List<UploadFile> uploadFiles;
    /**
     * Serialized with the message, unlike pluginKey; graph_json and this object stay in step only
     * through the two share convert methods.
     */
    private ShareLink shareLink;
    /**
     * Set only by convertPluginInfo and, being transient, dropped by Java serialization.
     */
    private transient String pluginKey;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getBody_text() {
        return body_text;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
    }

    public int getArticle_count() {
        return article_count;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public String getArticles_json() {
        return articles_json;
    }

    public void setArticles_json(String articles_json) {
        this.articles_json = articles_json;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNew_flag() {
        return new_flag;
    }

    public void setNew_flag(String new_flag) {
        this.new_flag = new_flag;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public int getMessageSendState() {
        return messageSendState;
    }

    public void setMessageSendState(int messageSendState) {
        this.messageSendState = messageSendState;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public long getFile_upload_start_index() {
        return file_upload_start_index;
    }

    public void setFile_upload_start_index(long file_upload_start_index) {
        this.file_upload_start_index = file_upload_start_index;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public boolean isNeedTime() {
        return needTime;
    }

    public void setNeedTime(boolean needTime) {
        this.needTime = needTime;
    }

    public void setLocalAttach_json(String localAttach_json) {
        this.localAttach_json = localAttach_json;
    }

    public List<ConversationMessageArticle> getArticleList() {
        return articleList;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * The local_attach column: what was set with setLocalAttach_json (e.g. "uploaded_file:12"),
     * or else the local files still to upload as a JSON array of {path, name}.
     */
    public String getLocalAttach_json() {
        // An explicit value wins even when uploadFiles is set; only when it is null or empty and
        // uploadFiles has entries is an array built, for example
        // [{"path":"/sdcard/a.jpg","name":"a.jpg"}] for one file.
        if ((localAttach_json == null || "".equals(localAttach_json))
                && uploadFiles != null && !uploadFiles.isEmpty()) {
            JSONArray files = new JSONArray();
            for (UploadFile uploadFile : uploadFiles) {
                JSONObject item = new JSONObject();
                // The absolute path lets convertUploadFiles find the file again; an UploadFile
                // whose getFile() returns null throws a NullPointerException here.
                item.put("path", uploadFile.getFile().getAbsolutePath());
                item.put("name", uploadFile.getFileName());
                files.add(item);
            }
            // Returned but not assigned to localAttach_json, so each call rebuilds the array from
            // the current uploadFiles.
            return files.toJSONString();
        }
        return localAttach_json;
    }

    /** Rebuilds the upload files from a local_attach value written by getLocalAttach_json. */
    public void convertUploadFiles() {
        // Only array text is parsed; a value like "uploaded_file:12" or null returns at once and
        // leaves uploadFiles untouched.
        if (localAttach_json == null || !localAttach_json.startsWith("[")) {
            return;
        }
        try {
            JSONArray files = JSON.parseArray(localAttach_json);
            List<UploadFile> result = new ArrayList<UploadFile>();
            for (int i = 0; i < files.size(); i++) {
                JSONObject item = files.getJSONObject(i);
                // An entry without a "path" key gives a null path, and new File(null) throws,
                // which the catch below absorbs.
                UploadFile uploadFile = new UploadFile(new File(item.getString("path")));
                uploadFile.setFileName(item.getString("name"));
                result.add(uploadFile);
            }
            // Assigned only after every entry has been converted, so a failure midway keeps the
            // previous list, never a partial one.
            uploadFiles = result;
        } catch (Exception e) {
            // not a file list: keep what is there
        }
    }

    /** Parses articles_json into the article list (empty when there is none). */
    public void convertArticleList() {
        // Reset first, so a null, empty or unreadable articles_json leaves an empty list, never
        // null and never the old articles.
        articleList = new ArrayList<ConversationMessageArticle>();
        if (articles_json != null && !"".equals(articles_json)) {
            try {
                List<ConversationMessageArticle> parsed =
                        JSON.parseArray(articles_json, ConversationMessageArticle.class);
                // Guarded because passing a null parse result to addAll would throw.
                if (parsed != null) {
                    articleList.addAll(parsed);
                }
            } catch (Exception e) {
                // unreadable: no articles
            }
        }
    }

    /** Writes the share link into graph_json. */
    public void convertShareGraphJson() {
        // With no shareLink, graph_json keeps whatever it held, so clearing shareLink does not
        // clear the stored JSON.
        if (shareLink == null) {
            return;
        }
        JSONObject graph = new JSONObject();
        graph.put("title", shareLink.getTitle());
        graph.put("url", shareLink.getUrl());
        graph.put("app_url", shareLink.getAppUrl());
        graph.put("description", shareLink.getDesc());
        // These key names, such as thumbnail_url, must match the ones convertShareGraph reads;
        // changing one side alone breaks the round trip.
        graph.put("thumbnail_url", shareLink.getThumbnail());
        graph.put("source_id", shareLink.getSource_id());
        graph.put("source_type", shareLink.getSource_type());
        // fastjson leaves null values out by default, so a link without a description writes no
        // description key and reads back as null.
        graph_json = graph.toJSONString();
    }

    /** Reads the share link of a share_link message back from graph_json. */
    public void convertShareGraph() {
        // Runs only for share_link messages, so other types never get a shareLink from graph_json;
        // on any early return an existing shareLink is kept.
        if (!"share_link".equals(message_type) || graph_json == null || "".equals(graph_json)) {
            return;
        }
        JSONObject graph;
        try {
            // Invalid JSON returns quietly, leaving shareLink as it was.
            graph = JSON.parseObject(graph_json);
        } catch (Exception e) {
            return;
        }
        // Guards against a null parse result before any key is read.
        if (graph == null) {
            return;
        }
        ShareLink link = new ShareLink();
        link.setTitle(graph.getString("title"));
        link.setUrl(graph.getString("url"));
        link.setAppUrl(graph.getString("app_url"));
        link.setDesc(graph.getString("description"));
        link.setThumbnail(graph.getString("thumbnail_url"));
        link.setSource_id(graph.getString("source_id"));
        link.setSource_type(graph.getString("source_type"));
        // A whole new object replaces any earlier shareLink; keys absent from graph_json come back
        // as null fields.
        shareLink = link;
    }

    /** Reads the plugin key of a plugin_message from its body ({"key": ..., "data": ...}). */
    public void convertPluginInfo() {
        // Cleared up front, so a non-plugin message or an unreadable body never keeps the key from
        // an earlier call.
        pluginKey = null;
        if (!"plugin_message".equals(message_type) || body_text == null) {
            return;
        }
        try {
            // A body that is not JSON throws here and leaves the key null, and a JSON body without
            // a "key" field also gives null.
            JSONObject body = JSON.parseObject(body_text);
            if (body != null) {
                pluginKey = body.getString("key");
            }
        } catch (Exception e) {
            // not JSON: no plugin key
        }
    }

    /**
     * A message carrying a file other than an image, a video or a voice clip is a file message;
     * it is the user's own when the user sent it.
     */
    public Mode getMessageMode() {
        // A file counts as present when file_id is positive or download_url is non-empty; file_id
        // 0 with no URL is OTHER whatever the type.
        boolean hasFile = file_id > 0 || (download_url != null && !"".equals(download_url));
        // Images, videos and voice clips are OTHER even when they carry a file, so only other
        // types with a file reach the sender check.
        if (!hasFile || "image".equals(message_type) || "video".equals(message_type)
                || "voice_file".equals(message_type)) {
            return Mode.OTHER;
        }
        // Ownership is sender_id equal to current_user_id: sender 5 with user 5 gives SENDER_FILE,
        // sender 7 with user 5 gives RECEIVE_FILE.
        return sender_id == current_user_id ? Mode.SENDER_FILE : Mode.RECEIVE_FILE;
    }

    public boolean isNewVoiceMessage() {
        // Both must match exactly: a voice_file with new_flag "true" is new, while null, "false"
        // or "TRUE" is not.
        return "voice_file".equals(message_type) && "true".equals(new_flag);
    }
}
