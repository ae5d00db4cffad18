/*
 * Opens local files, URIs and message attachments in other apps with ACTION_VIEW intents. The
 * public methods pick a path by content type, attachment type or a kind string. Every public
 * method except openUri ends in one of three private builders. The generic builder shows a toast
 * when no app can handle the intent; the video and audio builders let ActivityNotFoundException
 * reach the caller. The generic builder uses the Context passed to each call, while the video and
 * audio builders use the one given to the constructor.
 */
package com.welbefen.kit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.File;

public class FileOpener {

    /**
     * Used only by openVideo and openAudio; the other methods take a Context argument instead.
     */
    private Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    private void openFile(File f, String contentType, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(f), contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    private void openFilePath(String filePath, String contentType, Context context) {
        openFile(new File(filePath), contentType, context);
    }

    /**
     * Unlike openFile, this does not catch ActivityNotFoundException, so when no app handles the
     * type the exception reaches the caller.
     */
    private void openVideo(String filePath, String contentType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), contentType);
        context.startActivity(intent);
    }

    /**
     * Adds CLEAR_TOP but not NEW_TASK, so startActivity needs the constructor's context to be an
     * Activity; when no app handles the type, the exception reaches the caller.
     */
    private void openAudio(String filePath, String contentType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), contentType);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openFile but for any Uri, such as a content URI, and starts it
     * with the caller's Context.
     */
    public void openUri(Uri uri, String contentType, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    public void openByMimeType(File f, String contentType, Context context) {
        // Video is tested before audio; a type that matches neither goes through openFile, which
        // has the toast fallback.
        if (FileUtils.isVideo(contentType)) {
            openVideo(f.getPath(), contentType);
        } else if (FileUtils.isAudio(contentType)) {
            openAudio(f.getPath(), contentType);
        } else {
            openFile(f, contentType, context);
        }
    }

    public void openDownloadedFile(String filePath, FilePO file, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        openFilePath(filePath, file.getContent_type(), context);
    }

    public void openAttachment(String filePath, WBNormalMessageAttachmentPO attachment, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        // AUDIO and VIDEO go to the player builders, which use the constructor's context; every
        // other type goes through openFilePath with the given context.
        switch (attachment.getFileType()) {
        case AUDIO:
            openAudio(filePath, attachment.getContent_type());
            return;
        case VIDEO:
            openVideo(filePath, attachment.getContent_type());
            return;
        default:
            openFilePath(filePath, attachment.getContent_type(), context);
            return;
        }
    }

    public void openMessageFile(String filePath, ConversationMessage message, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        openFilePath(filePath, message.getContent_type(), context);
    }

    public void openPathWithType(String filePath, String contentType, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        openFilePath(filePath, contentType, context);
    }

    public void openMediaByKind(String filePath, String kind, String contentType, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        // Kinds are matched exactly and case-sensitively; any other value, null included, opens as
        // a generic file.
        if ("video".equals(kind)) {
            openVideo(filePath, contentType);
        } else if ("audio".equals(kind)) {
            openAudio(filePath, contentType);
        } else {
            openFilePath(filePath, contentType, context);
        }
    }

}
