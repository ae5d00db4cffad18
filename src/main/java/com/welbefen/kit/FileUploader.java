/*
 * Uploads a list of files one chunk at a time, in list order. start stores the list, listener and
 * request and builds one HttpUploadConnection; uploadNext picks the first file that is not
 * complete, failed or paused, and continueUpload sends its chunk from an AsyncTask through
 * uploadToServer. uploadToServer wraps the caller's listener in an inner one that advances chunks,
 * schedules the next chunk or file, and marks files complete, failed or reset for retry.
 * stopUpload sets a flag that start clears, and the flag stops new chunks being scheduled; start
 * must run first, because the other methods read the fields it sets.
 */
package com.welbefen.kit;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welbefen.kit.api.bean.MXError;

import java.util.ArrayList;
import java.util.List;

public class FileUploader {

    private String LOGTAG = "HttpFileUploader";
    private Context mContext;
    private HttpUploadConnection uploader;
    private UploadListener listener;
    private UploadTask uploadTask;
    private ApiRequest requestConfig;
    /**
     * Checked before each chunk is scheduled; a request already sent still delivers its callbacks
     * to the listener.
     */
    private boolean stopped = false;
    /**
     * The caller's list itself, not a copy; the statuses of its entries are changed in place as
     * chunks finish.
     */
    private List<UploadFileInfo> uploadFiles;

    /**
     * Cancels any earlier task so only one chunk request is in flight. The listener hears
     * onProgress before the next chunk is sent.
     */
    private void continueUpload(UploadFileInfo fileInfo) {
        Log.i(LOGTAG, "[continueUpload]");
        if (!stopped) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
                uploadTask = null;
            }
            listener.onProgress(fileInfo);
            uploadTask = new UploadTask();
            uploadTask.execute(fileInfo);
        }
    }

    /**
     * Returns the first file in list order whose status is paused, or null when there is none or
     * the list is empty.
     */
    private UploadFileInfo findPausedFile() {
        UploadFileInfo pausedFile = null;
        for (UploadFileInfo fileInfo : uploadFiles) {
            if (fileInfo.getStatus() == UploadFileInfo.STATUS_PAUSED) {
                pausedFile = fileInfo;
                break;
            }
        }
        return pausedFile;
    }

    /**
     * Scans files in list order and starts at most one chunk per call. loadChunk rereads the chunk
     * at the file's offset, which matters after onRetry has reset the offset to zero. A file whose
     * offset already reached its size is marked complete and the scan goes on; failed and paused
     * files are skipped. If every unfinished file is failed, the scan ends with no callback.
     */
    private void uploadNext() {
        Log.i(LOGTAG, "[uploadNext]");
        if (!stopped) {
            if (!isComplete()) {
                for (UploadFileInfo fileInfo : uploadFiles) {
                    if (fileInfo.getStatus() != UploadFileInfo.STATUS_COMPLETE) {
                        fileInfo.loadChunk();
                        if (!(fileInfo.isComplete() || fileInfo.getStatus() == UploadFileInfo.STATUS_COMPLETE)) {
                            if ((fileInfo.getStatus() != UploadFileInfo.STATUS_FAILED)
                                    && (fileInfo.getStatus() != UploadFileInfo.STATUS_PAUSED)) {
                                continueUpload(fileInfo);
                                return;
                            }
                        } else {
                            Log.i(LOGTAG, "[uploadNext]fileInfo.isComplete():" + fileInfo.isComplete());
                            fileInfo.setStatus(UploadFileInfo.STATUS_COMPLETE);
                            if (isComplete()) {
                                listener.onComplete(fileInfo);
                            }
                        }
                    }
                }
            } else {
                // When everything is complete or paused, onComplete gets the first paused file,
                // or null when none is paused.
                listener.onComplete(findPausedFile());
            }
        }
    }

    /**
     * True when each file is complete or paused; an empty list also gives true. The scan runs from
     * the end and stops at the first file in any other state.
     */
    private boolean isComplete() {
        boolean isFinished = true;
        for (int i = uploadFiles.size() - 1; i >= 0; i--) {
            UploadFileInfo fileInfo = uploadFiles.get(i);
            if (fileInfo.getStatus() != UploadFileInfo.STATUS_COMPLETE && fileInfo.getStatus() != UploadFileInfo.STATUS_PAUSED) {
                isFinished = false;
                break;
            }
        }
        return isFinished;
    }

    /**
     * Resets stopped so a batch can run again after stopUpload, and builds a new connection object
     * on each call.
     */
    public void start(Context context, List<UploadFileInfo> uploadFiles, ApiRequest requestConfig, UploadListener listener) {
        Log.i(LOGTAG, "[upload]");
        mContext = context;
        stopped = false;
        this.listener = listener;
        this.requestConfig = requestConfig;
        this.uploadFiles = uploadFiles;
        uploader = new HttpUploadConnection(mContext);
        uploadNext();
    }

    public void stopUpload() {
        Log.i(LOGTAG, "[stopUpload]");
        stopped = true;
    }

    /**
     * Called from UploadTask.doInBackground, so it runs on a worker thread. With no network it
     * reports error code -1 straight to the listener without sending, and a null context skips the
     * network check. Responses reach the inner listener on this same thread.
     */
    public void uploadToServer(UploadFileInfo fileInfo) {
        Log.i(LOGTAG, "[uploadToServer]");
        if (mContext != null && (!AppUtils.isNetworkAvailable(mContext))) {
            MXError error = new MXError();
            error.setErrors(-1);
            error.setMessage(mContext.getString(R.string.mx_error_no_network));
            Log.i(LOGTAG, "[uploadToServer]network not Connect!!!!!!!!!!");
            listener.onFail(fileInfo, error);
        } else {
            uploader.upload(mContext, fileInfo, requestConfig, new UploadListener() {

                // Runs after a 200 response, once onProgress has moved the offset past the file's
                // end. Either the whole batch is finished and the caller hears onComplete, or the
                // next eligible file is started.
                @Override
                public void onSingleComplete(UploadFileInfo fileInfo, String result) {
                    Log.i(LOGTAG, "[onSingleComplete]");
                    fileInfo.setStatus(UploadFileInfo.STATUS_COMPLETE);
                    listener.onSingleComplete(fileInfo, result);
                    if (isComplete()) {
                        onComplete(fileInfo);
                    } else {
                        uploadNext();
                    }
                }

                // advanceChunk moves the offset past the chunk the server just took and reads the
                // next one. A file paused or failed in the meantime hands control back to
                // uploadNext; otherwise the next chunk is sent only while bytes remain. For a
                // 25000-byte file after its first 10240-byte chunk, offset becomes 10240 and the
                // next chunk ends at 20479.
                @Override
                public void onProgress(UploadFileInfo fileInfo) {
                    fileInfo.advanceChunk();
                    Log.i(LOGTAG, "[uploadToServer][onProgress]" + fileInfo.getProgress());
                    if (fileInfo.getStatus() == UploadFileInfo.STATUS_FAILED
                            || fileInfo.getStatus() == UploadFileInfo.STATUS_PAUSED) {
                        uploadNext();
                    } else {
                        fileInfo.setStatus(UploadFileInfo.STATUS_UPLOADING);
                        listener.onProgress(fileInfo);
                        if (!fileInfo.isComplete()) {
                            continueUpload(fileInfo);
                        }
                    }
                }

                @Override
                public void onComplete(UploadFileInfo fileInfo) {
                    Log.i(LOGTAG, "[onComplete]");
                    listener.onComplete(fileInfo);
                }

                // Runs after a 201 on the last chunk. reset zeroes the offset and picks a new salt
                // for the Session-ID, and uploadNext reloads the first chunk, so the whole file is
                // sent again.
                @Override
                public void onRetry(UploadFileInfo fileInfo) {
                    fileInfo.reset();
                    listener.onRetry(fileInfo);
                    uploadNext();
                }

                // The file is marked failed only after the caller has been told; nothing else is
                // scheduled from here.
                @Override
                public void onFail(UploadFileInfo fileInfo, MXError error) {
                    Log.i(LOGTAG, "[onFail]");
                    listener.onFail(fileInfo, error);
                    fileInfo.setStatus(UploadFileInfo.STATUS_FAILED);
                }
            });
        }
    }

    /**
     * Sums endPosition, the index of each file's last loaded byte, against the total sizes.
     * Returns 0 when that sum is 0, which includes an empty list. Files of 20000 and 30000 bytes
     * with endPositions 10239 and 0 give 1023900 / 50000 = 20.
     */
    public int getProgressPercent() {
        int percent = 0;
        long totalSize = 0;
        long totalProgress = 0;
        for (UploadFileInfo fileInfo : uploadFiles) {
            totalProgress += fileInfo.getEndPosition();
            totalSize += fileInfo.getTotalSize();
        }
        if (totalProgress == 0) {
            return percent;
        }
        return (int) (totalProgress * 100 / totalSize);
    }

    /**
     * Counts a file as done by its status or by its offset reaching its size; 2 of 5 done gives
     * "2/5".
     */
    public String getProgressText() {
        int completeCount = 0;
        for (int i = 0, size = uploadFiles.size(); i < size; i++) {
            UploadFileInfo fileInfo = uploadFiles.get(i);
            if (fileInfo.getStatus() == UploadFileInfo.STATUS_COMPLETE
                    || fileInfo.isComplete()) {
                completeCount++;
            }
        }
        if (completeCount < uploadFiles.size()) {
            return completeCount + "/" + uploadFiles.size();
        }
        return uploadFiles.size() + "/" + uploadFiles.size();
    }

    /**
     * doInBackground sends the chunk on a worker thread and returns null, so onPostExecute passes
     * null to onFileUploaded, whose body is empty.
     */
    class UploadTask extends AsyncTask<UploadFileInfo, String, UploadFileInfo> {

        public UploadTask() {
            super();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected UploadFileInfo doInBackground(UploadFileInfo... params) {
            Log.i(LOGTAG, "[doInBackground]");
            UploadFileInfo fileInfo = params[0];
            uploadToServer(fileInfo);
            return null;
        }

        protected void onPostExecute(UploadFileInfo fileInfo) {
            onFileUploaded(fileInfo);
        }

        protected void onFileUploaded(UploadFileInfo fileInfo) {

        }
    }

    public interface BatchUploadCallback {

        /**
         * notify the progress of the batch-upload task.
         */
        void onProgress(UploadFileInfo fileInfo, int percent, String progress);

        /**
         * notify the fileIds of complete upload files.
         */
        void onComplete(ArrayList<String> fileIds, List<UploadFileInfo> completeFiles);

        /**
         * notify the fail details
         */
        void onFail(UploadFileInfo fileInfo, MXError error);
    }

    /**
     * Used in two roles: the caller's instance given to start receives reports, and an inner
     * instance built in uploadToServer receives raw results from HttpUploadConnection.
     */
    public interface UploadListener {

        /**
         * notify upload file complete
         */
        void onSingleComplete(UploadFileInfo fileInfo, String result);


        /**
         * notify the progress of upload file progress.
         */
        void onProgress(UploadFileInfo fileInfo);

        /**
         * notify upload status is complete.
         */
        void onComplete(UploadFileInfo fileInfo);

        /**
         * called when the server accepted the last chunk without finishing the file, so it is uploaded again.
         */
        void onRetry(UploadFileInfo fileInfo);

        /**
         * notify upload status is fail.
         */
        void onFail(UploadFileInfo fileInfo, MXError error);
    }
}
