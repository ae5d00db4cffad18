package com.welbefen.kit;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the kit's log files (everything in <cacheRoot>/log: the kit log and the push service's
 * daily logs) to the kit server, one multipart POST per file, so support can read them.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";

    /**
     * Starts the uploads and returns at once; the outcome of each is only logged. Does nothing
     * before the kit is set up or when there are no log files. Call on the main thread.
     */
    public static void upload() {
        Context context = AppEnvironment.getContext();
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (context == null || config == null || config.getCacheRoot() == null) {
            return;
        }
        File[] logs = new File(config.getCacheRoot() + File.separator + "log").listFiles();
        if (logs == null) {
            return;
        }
        for (final File log : logs) {
            if (!log.isFile() || log.length() == 0) {
                continue;
            }
            List<UploadFile> files = new ArrayList<UploadFile>();
            files.add(new UploadFile(log));
            ApiRequest request = new ApiRequest();
            request.setMethod(MXMethod.POST);
            request.setInterface(MXInterface.LOG_UPLOAD);
            request.setHeaders(null);
            request.setUploadFiles(files);

            BaseViewPresenter presenter = new BaseViewPresenter() {
                @Override
                public void failure(MXError error) {
                    Log.w(TAG, "upload of " + log.getName() + " failed: " + error.getMessage());
                }

                @Override
                public void success(Object result) {
                    Log.i(TAG, "uploaded " + log.getName());
                }
            };
            presenter.setViewCallBack(new ApiCallback(context));
            new MXAsyncRequestTask(presenter).execute(request);
        }
    }
}
