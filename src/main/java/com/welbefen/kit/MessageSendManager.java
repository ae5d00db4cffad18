/*
 * Takes a locally stored message through up to three stages, in this order: creating the draft
 * conversation on the server, uploading any pending files, and posting the message. send picks the
 * first stage that applies, and each stage hands on to the next from its success path. Every end
 * result goes through post's success branch or through fail, which store the send state, broadcast
 * the change and pick the callback. The singleton's two maps, both keyed by message id, hold the
 * running uploader and the progress of the first file. cancelMessage and the upload listener both
 * clear these maps.
 */
package com.welbefen.kit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends chat messages that the caller has already stored locally (state 1, sending). A draft
 * conversation is created on the server first; files still to upload go up in chunks first (their
 * progress is kept in getUploadTasks() under the message id). The sent message is rewritten with
 * the server's id and fields and state 0, or state 2 when sending fails.
 */
public class MessageSendManager {

    /**
     * Outcome of one send: onMessageReplySuccess, or onNewConversationSuccess instead when the send
     * created the conversation, or onMessageSendFail.
     */
    public interface SendCallback {
        void onMessageReplySuccess();

        void onMessageSendFail(MXError error);

        /**
         * Receives the conversation built from the server's reply, which keeps the draft's local
         * row id and carries the server conversation id.
         */
        void onNewConversationSuccess(Conversation conversation);
    }

    /**
     * A SendCallback that also hears the upload progress of file messages.
     */
    public interface FileSendCallback extends SendCallback {
        /**
         * Runs on the main looper. It is called only when the send was given this
         * FileSendCallback, or when no callback was given and a listener is set.
         */
        void onFileProgressUpdate(ConversationMessage message, UploadFileInfo fileInfo);
    }

    /**
     * Created lazily by the synchronized getInstance, so all callers share the maps and the
     * listener below.
     */
    private static MessageSendManager instance;

    /**
     * Holds only the first file's UploadFileInfo, even when a message carries several files. The
     * entry is removed when the upload completes, fails or is cancelled.
     */
    private final Map<Integer, UploadFileInfo> uploadTasks = new HashMap<Integer, UploadFileInfo>();
    /**
     * upload writes to this map on the caller's thread, and the listener removes entries on the
     * main looper. An entry is removed only if it still holds the same uploader, so an upload
     * restarted under the same id keeps its entry.
     */
    private final Map<Integer, FileUploader> uploaders = new HashMap<Integer, FileUploader>();
    /**
     * Moves upload listener results onto the main thread before callbacks run and before post is
     * called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This field is read when each result arrives, not when the send starts, so changing it
     * mid-send redirects the later events.
     */
    private FileSendCallback fileSendCallback;

    private MessageSendManager() {
    }

    public static synchronized MessageSendManager getInstance() {
        if (instance == null) {
            instance = new MessageSendManager();
        }
        return instance;
    }

    /**
     * Upload in progress per message id.
     */
    public Map<Integer, UploadFileInfo> getUploadTasks() {
        // Returns the map itself, so entries appear and disappear as uploads start, finish or are
        // cancelled.
        return uploadTasks;
    }

    /**
     * The callback for sends started without one (sendFileMessage, retryFileUpload).
     */
    public void setListener(FileSendCallback callback) {
        fileSendCallback = callback;
    }

    /**
     * Writes the same field as setListener, so the later call of the two wins.
     */
    public void setFileSendCallback(FileSendCallback callback) {
        fileSendCallback = callback;
    }

    /**
     * The callback last set by setListener or setFileSendCallback, or null.
     */
    public FileSendCallback getListener() {
        return fileSendCallback;
    }

    /**
     * This and the other public send variants all go through send, which chooses the path from the
     * conversation and the message.
     */
    public void sendMessage(Context context, Conversation conversation, ConversationMessage message, SendCallback callback) {
        send(context, conversation, message, callback);
    }

    public void sendDraftMessage(Context context, Conversation conversation, ConversationMessage message, SendCallback callback) {
        send(context, conversation, message, callback);
    }

    public void sendShareLinkMessage(Context context, Conversation conversation, ConversationMessage message, SendCallback callback) {
        send(context, conversation, message, callback);
    }

    public void resendMessage(Context context, Conversation conversation, ConversationMessage message, SendCallback callback) {
        send(context, conversation, message, callback);
    }

    public void sendOrRetry(Context context, Conversation conversation, ConversationMessage message, SendCallback callback) {
        send(context, conversation, message, callback);
    }

    public void sendFileMessage(Context context, Conversation conversation, ConversationMessage message) {
        // With a null callback, progress and results go to whatever listener is set when each
        // event fires.
        send(context, conversation, message, null);
    }

    public void retryFileUpload(Context context, Conversation conversation, ConversationMessage message) {
        send(context, conversation, message, null);
    }

    /**
     * Sends a stored message again into its own conversation (a forward of a file that is already
     * on the server).
     */
    public void forwardFileMessage(Context context, ConversationMessage message, SendCallback callback) {
        // The conversation is looked up by the message's conversation id and current user. If
        // there is no stored conversation, the message is marked failed and the callback gets the
        // generic error.
        Conversation conversation = DBStoreHelper.getInstance(context).getConversationByConvId(
                message.getConversation_id(), message.getCurrent_user_id());
        if (conversation == null) {
            fail(context, message, callback, null);
            return;
        }
        send(context, conversation, message, callback);
    }

    /**
     * Stops the message's upload, if any.
     */
    public void cancelMessage(ConversationMessage message) {
        // The uploader entry is removed before stopping, so any later onComplete or onFail from
        // this uploader fails the identity check and leaves the maps untouched.
        FileUploader uploader = uploaders.remove(message.getMessage_id());
        if (uploader != null) {
            uploader.stopUpload();
        }
        uploadTasks.remove(message.getMessage_id());
    }

    private void send(final Context context, final Conversation conversation, final ConversationMessage message,
                      final SendCallback callback) {
        // A draft has no server conversation id yet, and post needs one for its URL, so the
        // conversation must be created first.
        if (conversation.isDraft()) {
            createConversation(context, conversation, message, callback);
        } else if (hasFilesToUpload(message)) {
            upload(context, conversation, message, callback, false);
        } else {
            post(context, conversation, message, callback, false);
        }
    }

    /**
     * Creates the draft's conversation on the server, moves the draft's row and messages to it, then
     * sends the message into it.
     */
    private void createConversation(final Context context, final Conversation draft, final ConversationMessage message,
                                    final SendCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null interlocutor list is sent as an empty string rather than left out.
        params.add(new BasicNameValuePair("user_ids", draft.getInterlocutor_user_ids() == null
                ? "" : draft.getInterlocutor_user_ids()));
        execute(MXMethod.POST, MXInterface.CONVERSATION_CREATE, params, new ApiCallback(context) {
            @Override
            public void failure(MXError error) {
                fail(context, message, callback, error);
            }

            @Override
            public void success(Object result) {
                // A reply that is not a JSON object is treated as a failure, reported with the
                // generic error.
                if (!(result instanceof JSONObject)) {
                    fail(context, message, callback, null);
                    return;
                }
                Conversation created = ConversationService.parseConversation((JSONObject) result, draft.getCurrent_user_id());
                // Keeps the draft's local row id, so the row replaced below stays the same row.
                created.setId(draft.getId());
                created.setDraft("false");
                DBStoreHelper helper = DBStoreHelper.getInstance(context);
                helper.replaceConversation(draft.getConversation_id(), created);
                // An id of zero or less means the draft had no stored row, so the created
                // conversation is also saved.
                if (draft.getId() <= 0) {
                    helper.saveConversation(created, true);
                }
                // The message must carry the new server id before upload or post, because
                // notifyChanged and the DB updates read it from the message. Passing true makes
                // post report onNewConversationSuccess.
                message.setConversation_id(created.getConversation_id());
                if (hasFilesToUpload(message)) {
                    upload(context, created, message, callback, true);
                } else {
                    post(context, created, message, callback, true);
                }
            }
        });
    }

    /**
     * Uploads the message's files in chunks, then posts the message with the first file's id.
     */
    private void upload(final Context context, final Conversation conversation, final ConversationMessage message,
                        final SendCallback callback, final boolean newConversation) {
        // files.get(0) below needs at least one file. Both callers reach this method only after
        // hasFilesToUpload has returned true, which requires a non-empty list.
        final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
        for (UploadFile file : message.getUploadFiles()) {
            files.add(new UploadFileInfo(file));
        }
        final FileUploader uploader = new FileUploader();
        final int key = message.getMessage_id();
        // Any earlier uploader stored for the same message id is replaced without being stopped.
        uploaders.put(key, uploader);
        uploadTasks.put(key, files.get(0));
        ApiRequest request = ApiRequest.create(MXMethod.POST, MXInterface.FILE_UPLOAD, null);
        uploader.start(context, files, request, new FileUploader.UploadListener() {
            // Makes only the first of onComplete and onFail act, so the message is posted or
            // failed once.
            private boolean done;

            @Override
            public void onSingleComplete(UploadFileInfo fileInfo, String result) {
                // Each file records the id parsed from its own upload response. Only the first
                // file's id is used later.
                fileInfo.setServerFileId(MessageApi.serverFileId(result));
            }

            @Override
            public void onProgress(final UploadFileInfo fileInfo) {
                // An explicit FileSendCallback gets progress. With no callback, the listener gets
                // it. A plain SendCallback gets none.
                final FileSendCallback progress = callback instanceof FileSendCallback
                        ? (FileSendCallback) callback : (callback == null ? fileSendCallback : null);
                if (progress != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onFileProgressUpdate(message, fileInfo);
                        }
                    });
                }
            }

            @Override
            public void onComplete(UploadFileInfo fileInfo) {
                if (done) {
                    return;
                }
                done = true;
                // Read on the uploader's thread before the hop to the main thread. A null id means
                // the first file never reported one, and the send fails.
                final String serverId = files.get(0).getServerFileId();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaders.get(key) == uploader) {
                            uploaders.remove(key);
                            uploadTasks.remove(key);
                        }
                        if (serverId == null) {
                            fail(context, message, callback, null);
                            return;
                        }
                        // Replaces the pending attachment with a server reference.
                        // hasFilesToUpload then returns false, and post includes the attachment.
                        message.setLocalAttach_json(attachmentOf(message, serverId));
                        post(context, conversation, message, callback, newConversation);
                    }
                });
            }

            @Override
            public void onRetry(UploadFileInfo fileInfo) {
            }

            @Override
            public void onFail(UploadFileInfo fileInfo, final MXError error) {
                if (done) {
                    return;
                }
                done = true;
                // Stops the rest of the files once one has failed.
                uploader.stopUpload();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploaders.get(key) == uploader) {
                            uploaders.remove(key);
                            uploadTasks.remove(key);
                        }
                        fail(context, message, callback, error);
                    }
                });
            }
        });
    }

    /**
     * Posts the message: message_type plus body, attachment ("uploaded_file:&lt;id&gt;" etc.),
     * graph (share link JSON) and duration when the message has them.
     */
    private void post(final Context context, final Conversation conversation, final ConversationMessage message,
                      final SendCallback callback, final boolean newConversation) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A message without a type is sent as text_message.
        params.add(new BasicNameValuePair("message_type", message.getMessage_type() == null
                ? "text_message" : message.getMessage_type()));
        if (message.getBody_text() != null) {
            params.add(new BasicNameValuePair("body", message.getBody_text()));
        }
        String attachment = message.getLocalAttach_json();
        // An empty attachment, or one starting with "[", is left out. hasFilesToUpload treats the
        // "[" prefix as files not yet uploaded, not as a server reference.
        if (attachment != null && !"".equals(attachment) && !attachment.startsWith("[")) {
            params.add(new BasicNameValuePair("attachment", attachment));
        }
        // graph is sent only for share_link messages. duration is sent only when it is greater
        // than zero.
        if ("share_link".equals(message.getMessage_type()) && message.getGraph_json() != null) {
            params.add(new BasicNameValuePair("graph", message.getGraph_json()));
        }
        if (message.getDuration() > 0) {
            params.add(new BasicNameValuePair("duration", String.valueOf(message.getDuration())));
        }
        // The send URL takes the conversation's server id, which is why a draft must be created
        // first.
        execute(MXMethod.POST, MXInterface.CONVERSATION_MESSAGE_SEND.insertParam(conversation.getConversation_id()),
                params, new ApiCallback(context) {
                    @Override
                    public void failure(MXError error) {
                        fail(context, message, callback, error);
                    }

                    @Override
                    public void success(Object result) {
                        // A non-JSON success still marks the message sent, but keeps its local
                        // fields unchanged.
                        if (result instanceof JSONObject) {
                            copyServerFields(ConversationService.parseMessage((JSONObject) result,
                                    message.getCurrent_user_id()), message);
                        }
                        message.setConversation_id(conversation.getConversation_id());
                        // State 0 is sent. fail sets state 2. The caller stores state 1 before
                        // sending.
                        message.setMessageSendState(0);
                        DBStoreHelper helper = DBStoreHelper.getInstance(context);
                        helper.updateMessageById(message);
                        // Also records this message as the conversation's last message, so the
                        // chat list shows it.
                        helper.updateLastMessage(message, conversation.getConversation_id(), message.getCurrent_user_id());
                        notifyChanged(context, message);
                        // The explicit callback wins. Otherwise the listener current at reply time
                        // is used. If both are null, nothing is notified beyond the broadcasts.
                        SendCallback target = callback != null ? callback : fileSendCallback;
                        if (target != null) {
                            // True only on the path through createConversation, so a new
                            // conversation gets onNewConversationSuccess instead of
                            // onMessageReplySuccess.
                            if (newConversation) {
                                target.onNewConversationSuccess(conversation);
                            } else {
                                target.onMessageReplySuccess();
                            }
                        }
                    }
                });
    }

    /**
     * Runs for every failure: a missing conversation, a bad reply, an upload error or a request
     * error.
     */
    private void fail(Context context, ConversationMessage message, SendCallback callback, MXError error) {
        message.setMessageSendState(2);
        DBStoreHelper.getInstance(context).updateMessageById(message);
        notifyChanged(context, message);
        // Failures with no server error get code -1 and a localized "try later" message, so the
        // callback always receives a non-null error.
        if (error == null) {
            error = new MXError();
            error.setErrors(-1);
            error.setMessage(context.getString(R.string.mx_error_request_fail_pls_try_later));
        }
        SendCallback target = callback != null ? callback : fileSendCallback;
        if (target != null) {
            target.onMessageSendFail(error);
        }
    }

    /**
     * Sends two broadcasts: one that names the changed message and its conversation, and one that
     * asks the chat list to refresh.
     */
    private static void notifyChanged(Context context, ConversationMessage message) {
        Intent update = new Intent(AppConstants.ACTION_MESSAGE_UPDATE);
        update.putExtra("conversation_id", message.getConversation_id());
        update.putExtra("message_id", message.getMessage_id());
        context.sendBroadcast(update);
        context.sendBroadcast(new Intent(ChatManager.ACTION_REFRESH_CHAT_LIST));
    }

    /**
     * The server id and the fields the server fills in are taken into the local message.
     */
    private static void copyServerFields(ConversationMessage sent, ConversationMessage local) {
        // The server value is taken only when it is positive or non-null. A zero or missing value
        // keeps the local one.
        if (sent.getMessage_id() > 0) {
            local.setMessage_id(sent.getMessage_id());
        }
        if (sent.getCreated_at() != null) {
            local.setCreated_at(sent.getCreated_at());
        }
        if (sent.getFile_id() > 0) {
            local.setFile_id(sent.getFile_id());
        }
        if (sent.getDownload_url() != null) {
            local.setDownload_url(sent.getDownload_url());
        }
        if (sent.getThumbnail_url() != null) {
            local.setThumbnail_url(sent.getThumbnail_url());
        }
        if (sent.getPreview_url() != null) {
            local.setPreview_url(sent.getPreview_url());
        }
        if (sent.getOpen_preview_url() != null) {
            local.setOpen_preview_url(sent.getOpen_preview_url());
        }
        if (sent.getOwa_url() != null) {
            local.setOwa_url(sent.getOwa_url());
        }
        if (sent.getName() != null) {
            local.setName(sent.getName());
        }
        if (sent.getSize() > 0) {
            local.setSize(sent.getSize());
        }
        if (sent.getContent_type() != null) {
            local.setContent_type(sent.getContent_type());
        }
    }

    /**
     * Whether the message still has local files that are not on the server.
     */
    private static boolean hasFilesToUpload(ConversationMessage message) {
        List<UploadFile> files = message.getUploadFiles();
        if (files == null || files.isEmpty()) {
            return false;
        }
        String attachment = message.getLocalAttach_json();
        // A null attachment or a "[" prefix means there are files still to upload. Any other
        // value, including an empty string, counts as already uploaded. For example, files plus
        // "uploaded_file:42" returns false, and the message is posted directly.
        return attachment == null || attachment.startsWith("[");
    }

    /**
     * How a message refers to its uploaded file: voice_file:&lt;id&gt; for voice,
     * original_image:&lt;id&gt; for an original image, else uploaded_file:&lt;id&gt;.
     */
    private static String attachmentOf(ConversationMessage message, String serverId) {
        // Keeps what follows the first ':'. With no colon, indexOf gives -1 and the whole id is
        // kept. For example, "file:17" and "17" both give "17", and a voice message then gets
        // "voice_file:17".
        String id = serverId.substring(serverId.indexOf(':') + 1);
        if ("voice_file".equals(message.getMessage_type())) {
            return "voice_file:" + id;
        }
        // An image gets the original_image prefix only when isOriginal_image is set. Other images
        // fall through to uploaded_file.
        if ("image".equals(message.getMessage_type()) && message.isOriginal_image()) {
            return "original_image:" + id;
        }
        return "uploaded_file:" + id;
    }

    private static void execute(MXMethod method, MXInterface api, List<NameValuePair> params, ApiCallback callback) {
        // Both the create request and the send request go through here, and the callback receives
        // the result or the MXError.
        ApiRequest.create(method, api, params).execute(ApiRequest.passThrough(), callback);
    }
}
