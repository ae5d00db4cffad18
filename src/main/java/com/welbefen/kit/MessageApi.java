package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.ThreadPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Work-circle message services (post, like, replies, vote) and the chunked upload of files that
 * web pages send (one FileUploader per instance).
 */
public class MessageApi {

    private FileUploader uploader;

    /**
     * Posts a message to a circle group. Every argument but groupId and the callback may be null.
     * The callback gets the created message as the server returns it (a JSONObject).
     */
    public void sendMessage(int groupId, String repliedToId, String title, String body, ShareLink shareLink,
                            List<UploadFile> files, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        params.add(new BasicNameValuePair("body", body == null ? "" : body));
        if (repliedToId != null) {
            params.add(new BasicNameValuePair("replied_to_id", repliedToId));
        }
        if (title != null) {
            params.add(new BasicNameValuePair("title", title));
        }
        if (shareLink != null) {
            JSONObject graph = new JSONObject();
            graph.put("title", shareLink.getTitle());
            graph.put("url", shareLink.getUrl());
            graph.put("app_url", shareLink.getAppUrl());
            graph.put("description", shareLink.getDesc());
            graph.put("thumbnail_url", shareLink.getThumbnail());
            graph.put("source_id", shareLink.getSource_id());
            graph.put("source_type", shareLink.getSource_type());
            params.add(new BasicNameValuePair("graph", graph.toJSONString()));
        }
        ApiRequest request = ApiRequest.create(MXMethod.POST, MXInterface.CIRCLE_MESSAGE_CREATE, params);
        request.setUploadFiles(files);
        request.execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Likes (true) or unlikes (false) a circle message.
     */
    public void likeMessage(int messageId, boolean like, ApiCallback callback) {
        ApiRequest.create(like ? MXMethod.POST : MXMethod.DELETE, MXInterface.CIRCLE_MESSAGE_LIKE.insertParam(messageId),
                like ? new ArrayList<NameValuePair>() : null).execute(ApiRequest.passThrough(), callback);
    }

    /**
     * The replies of a thread older than olderThan (a reply id; -1 for the newest), oldest first.
     * The callback gets an ArrayList of MessagePO.
     */
    public void loadOlderReplies(int threadId, int olderThan, ApiCallback callback) {
        ApiRequest.create(MXMethod.GET, MXInterface.CIRCLE_THREAD_REPLIES.insertParam(threadId), pageParams(olderThan))
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        ArrayList<MessagePO> replies = new ArrayList<MessagePO>();
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            ConversationService.savePersons(mContext, json.getJSONArray("references"));
                            JSONArray items = json.getJSONArray("items");
                            for (int i = 0; items != null && i < items.size(); i++) {
                                MessagePO reply = new MessagePO();
                                reply.setMessageItemPO(items.getJSONObject(i).toJavaObject(MessageItemPO.class));
                                replies.add(reply);
                            }
                        }
                        mCallBack.success(replies);
                    }
                }, callback);
    }

    /**
     * One page of a group's circle posts, newest first: those older than olderThan (a post id; -1
     * for the newest). Each reply item is {type: text|poll|activity|announcement|task, message,
     * thread: {id, topics, stats: {updates}}, replies: [message, oldest first]}; the persons in
     * "references" are cached. The callback gets an ArrayList of MessagePO (group set to the
     * cached group, or one with just the id).
     */
    public void loadGroupMessages(final int groupId, int olderThan, ApiCallback callback) {
        ApiRequest.create(MXMethod.GET, MXInterface.CIRCLE_GROUP_MESSAGES.insertParam(groupId), pageParams(olderThan))
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        ArrayList<MessagePO> messages = new ArrayList<MessagePO>();
                        if (result instanceof JSONObject) {
                            JSONObject json = (JSONObject) result;
                            ConversationService.savePersons(mContext, json.getJSONArray("references"));
                            GroupPO group = groupOf(groupId);
                            JSONArray items = json.getJSONArray("items");
                            for (int i = 0; items != null && i < items.size(); i++) {
                                messages.add(toMessage(items.getJSONObject(i), group));
                            }
                        }
                        mCallBack.success(messages);
                    }
                }, callback);
    }

    /**
     * One page of the circle posts of a MessageQueryType for userId (type), newest first: those
     * older than olderThan (a post id; -1 for the newest). Items are shaped as in
     * loadGroupMessages; each post gets the group of its message's group_id. The callback gets an
     * ArrayList of MessagePO.
     */
    public void loadMessages(int userId, int queryType, int olderThan, ApiCallback callback) {
        List<NameValuePair> params = pageParams(olderThan);
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("type", String.valueOf(queryType)));
        ApiRequest.create(MXMethod.GET, MXInterface.CIRCLE_MESSAGES, params).execute(messagePage(), callback);
    }

    /**
     * One page of the circle posts filed under a topic, as loadMessages. The callback gets an
     * ArrayList of MessagePO.
     */
    public void loadTopicMessages(int topicId, int olderThan, ApiCallback callback) {
        ApiRequest.create(MXMethod.GET, MXInterface.CIRCLE_TOPIC_MESSAGES.insertParam(topicId), pageParams(olderThan))
                .execute(messagePage(), callback);
    }

    /**
     * The circle's topics (#tags): the reply is an array of {id, name}. The callback gets a List
     * of TopicAttachmentPO.
     */
    public void loadTopics(ApiCallback callback) {
        ApiRequest.create(MXMethod.GET, MXInterface.CIRCLE_TOPICS, null).execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result instanceof JSONArray
                        ? ((JSONArray) result).toJavaList(TopicAttachmentPO.class) : new ArrayList<TopicAttachmentPO>());
            }
        }, callback);
    }

    /**
     * The files of a FileQueryType for userId (type): the reply is an array of files keyed like
     * FilePO. The callback gets an ArrayList of FilePO.
     */
    public void loadFiles(int userId, int queryType, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("type", String.valueOf(queryType)));
        ApiRequest.create(MXMethod.GET, MXInterface.FILES, params).execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                ArrayList<FilePO> files = new ArrayList<FilePO>();
                if (result instanceof JSONArray) {
                    files.addAll(((JSONArray) result).toJavaList(FilePO.class));
                }
                mCallBack.success(files);
            }
        }, callback);
    }

    private static List<NameValuePair> pageParams(int olderThan) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (olderThan != -1) {
            params.add(new BasicNameValuePair("older_than", String.valueOf(olderThan)));
        }
        params.add(new BasicNameValuePair("limit", String.valueOf(AppConstants.PAGE_SIZE)));
        return params;
    }

    /**
     * Parses a {references, items} page of posts from several groups: the persons are cached and
     * each item becomes a MessagePO with the group of its message (the cached group, or one with
     * just the id).
     */
    private static BaseViewPresenter messagePage() {
        return new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                ArrayList<MessagePO> messages = new ArrayList<MessagePO>();
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    ConversationService.savePersons(mContext, json.getJSONArray("references"));
                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; items != null && i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        int groupId = item.getJSONObject("message").getIntValue("group_id");
                        messages.add(toMessage(item, groupOf(groupId)));
                    }
                }
                mCallBack.success(messages);
            }
        };
    }

    /**
     * The cached group, or one with just the id.
     */
    private static GroupPO groupOf(int groupId) {
        GroupPO group = DataCache.getInstance().getGroups().get(String.valueOf(groupId));
        if (group == null) {
            group = new GroupPO();
            group.setId(groupId);
        }
        return group;
    }

    private static MessagePO toMessage(JSONObject item, GroupPO group) {
        MessagePO message = new MessagePO();
        String type = item.getString("type");
        if ("poll".equals(type)) {
            message.setType(MessagePO.MessageType.MESSAGE_TYPE_POLL);
        } else if ("activity".equals(type)) {
            message.setType(MessagePO.MessageType.MESSAGE_TYPE_ACTIVITY);
        } else if ("announcement".equals(type)) {
            message.setType(MessagePO.MessageType.MESSAGE_TYPE_ANNOUCEMENT);
        } else if ("task".equals(type)) {
            message.setType(MessagePO.MessageType.MESSAGE_TYPE_TASK);
        } else {
            message.setType(MessagePO.MessageType.MESSAGE_TYPE_TEXT);
        }
        message.setMessageItemPO(item.getJSONObject("message").toJavaObject(MessageItemPO.class));
        message.setGroupPO(group);
        if (item.getJSONObject("thread") != null) {
            message.setThreadVO(item.getJSONObject("thread").toJavaObject(ThreadPO.class));
        }
        JSONArray replies = item.getJSONArray("replies");
        for (int i = 0; replies != null && i < replies.size(); i++) {
            MessagePO reply = new MessagePO();
            reply.setType(MessagePO.MessageType.MESSAGE_TYPE_TEXT);
            reply.setMessageItemPO(replies.getJSONObject(i).toJavaObject(MessageItemPO.class));
            reply.setGroupPO(group);
            message.getReplyList().add(reply);
        }
        return message;
    }

    /**
     * Deletes a circle post or reply of the current user.
     */
    public void deleteMessage(int messageId, ApiCallback callback) {
        ApiRequest.create(MXMethod.DELETE, MXInterface.CIRCLE_MESSAGE_DELETE.insertParam(messageId), null)
                .execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Answers an activity post: "yes", "maybe" or "no". The callback gets the activity's answers
     * after the change (an ActivityResponsePO).
     */
    public void respondActivity(int messageId, String response, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("response", response));
        ApiRequest.create(MXMethod.POST, MXInterface.CIRCLE_ACTIVITY_RESPONSE.insertParam(messageId), params)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        mCallBack.success(result instanceof JSONObject
                                ? ((JSONObject) result).toJavaObject(ActivityResponsePO.class) : null);
                    }
                }, callback);
    }

    /**
     * Votes on a poll at its api_url with the chosen option indexes ("1,3,"); a user who has voted
     * already changes the vote. The callback gets the updated poll.
     */
    public void vote(String apiUrl, String optionIndexes, boolean hasVoted, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("options", optionIndexes));
        ApiRequest.create(hasVoted ? MXMethod.PUT : MXMethod.POST, MXInterface.CIRCLE_VOTE.insertParam(apiUrl), params)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        mCallBack.success(result instanceof JSONObject
                                ? ((JSONObject) result).toJavaObject(WBVoteAttachmentPO.class) : null);
                    }
                }, callback);
    }

    /**
     * Uploads the files in chunks to FILE_UPLOAD. Each finished file gets its server id
     * ("uploaded_file:&lt;id&gt;"); onComplete runs once with all ids.
     */
    public void start(Context context, final List<UploadFileInfo> files, final FileUploader.BatchUploadCallback callback) {
        uploader = new FileUploader();
        final FileUploader current = uploader;
        ApiRequest request = ApiRequest.create(MXMethod.POST, MXInterface.FILE_UPLOAD, null);
        current.start(context, files, request, new FileUploader.UploadListener() {
            private boolean done;

            @Override
            public void onSingleComplete(UploadFileInfo fileInfo, String result) {
                fileInfo.setServerFileId(serverFileId(result));
            }

            @Override
            public void onProgress(UploadFileInfo fileInfo) {
                callback.onProgress(fileInfo, current.getProgressPercent(), current.getProgressText());
            }

            @Override
            public void onComplete(UploadFileInfo fileInfo) {
                if (done) {
                    return;
                }
                done = true;
                ArrayList<String> ids = new ArrayList<String>();
                List<UploadFileInfo> completed = new ArrayList<UploadFileInfo>();
                for (UploadFileInfo file : files) {
                    if (file.getServerFileId() != null) {
                        ids.add(file.getServerFileId());
                        completed.add(file);
                    }
                }
                callback.onComplete(ids, completed);
            }

            @Override
            public void onRetry(UploadFileInfo fileInfo) {
            }

            @Override
            public void onFail(UploadFileInfo fileInfo, MXError error) {
                done = true;
                current.stopUpload();
                callback.onFail(fileInfo, error);
            }
        });
    }

    public void stopUpload() {
        if (uploader != null) {
            uploader.stopUpload();
        }
    }

    /**
     * The id form messages refer to an uploaded file by: the reply {id} becomes
     * "uploaded_file:&lt;id&gt;".
     */
    static String serverFileId(String uploadReply) {
        try {
            JSONObject json = JSON.parseObject(uploadReply);
            if (json != null && json.getString("id") != null) {
                return "uploaded_file:" + json.getString("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
