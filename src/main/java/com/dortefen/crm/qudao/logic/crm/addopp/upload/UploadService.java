/*
 * Packs a form map and a list of photo paths into one multipart/form-data request, sends it on the
 * IntentService worker thread and reports how it went by broadcast. start() drops empty paths on
 * the caller's side and puts both lists in the intent. onHandleIntent opens the connection,
 * writeBody streams the text parts, then the file parts, then the closing boundary, and readAll
 * collects the reply. The broadcast carries either the server's status and body or NO_RESPONSE
 * with the exception text.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortefen.crm.qudao.unit.http.Task;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a new opportunity together with its business-card photos as one multipart POST to
 * UPLOAD_URL: every form field as a text part, every photo as a file part named "cardPic". The
 * server answers like createOpportunity (res_code, res_message, data{oppId}). When done it
 * broadcasts getResultAction() with the HTTP status in "serverResponseCode" and the body in
 * "serverResponseMessage", which OppInputActivity.UploadResultReceiver handles.
 */
public class UploadService extends IntentService {

    public static final String UPLOAD_URL = Task.HOST + "uploadCardPic";

    /**
     * Reported as serverResponseCode when no answer came back at all (connection or file error),
     * so the screen shows its failure message; serverResponseMessage then holds the error text.
     */
    public static final int NO_RESPONSE = 599;

    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_FILES = "files";
    /**
     * Built once when the class loads, so every upload in the process shares it; the parts are
     * split on this string, so no field value or file may contain it.
     */
    private static final String BOUNDARY = "----CrmCardUpload" + Long.toHexString(System.currentTimeMillis());

    public UploadService() {
        super("UploadService");
    }

    public static String getResultAction() {
        return "com.dortefen.crm.qudao.addopp.upload.RESULT";
    }

    /**
     * Starts the upload of the form fields and the photo files; null or empty paths are skipped.
     */
    public static void start(Context context, HashMap<String, String> params, String... files) {
        ArrayList<String> paths = new ArrayList<String>();
        for (String file : files) {
            if (!TextUtils.isEmpty(file)) {
                paths.add(file);
            }
        }
        Intent intent = new Intent(context, UploadService.class);
        // HashMap is Serializable, so it travels as a serializable extra and comes back through
        // getSerializableExtra in onHandleIntent.
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putStringArrayListExtra(EXTRA_FILES, paths);
        context.startService(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent; then nothing is sent and no result is
        // broadcast.
        if (intent == null) {
            return;
        }
        HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
        ArrayList<String> files = intent.getStringArrayListExtra(EXTRA_FILES);
        int code;
        String message;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            // 20 s to connect, but 60 s to read, since the answer only comes after every photo has
            // gone up.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeBody(out, params, files);
            // Closing the stream ends the request body; only then does getResponseCode wait for
            // the reply.
            out.close();
            code = conn.getResponseCode();
            // For a status of 400 or more HttpURLConnection throws from getInputStream, so the
            // body is read from the error stream, which may be null; the status line's text is
            // used then.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            message = in == null ? conn.getResponseMessage() : readAll(in);
        } catch (IOException e) {
            // Covers a failed connection, a photo file that cannot be opened or read, and a broken
            // read of the reply.
            code = NO_RESPONSE;
            message = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Intent result = new Intent(getResultAction());
        // Limits the broadcast to receivers in this app.
        result.setPackage(getPackageName());
        result.putExtra("serverResponseCode", code);
        result.putExtra("serverResponseMessage", message);
        sendBroadcast(result);
    }

    private void writeBody(DataOutputStream out, HashMap<String, String> params, ArrayList<String> files)
            throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.writeBytes("--" + BOUNDARY + "\r\n");
                // Header lines holding a name are encoded as UTF-8 bytes, because writeBytes keeps
                // only the low byte of each char and would mangle non-ASCII keys; writeBytes is
                // used only for ASCII-only lines.
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                // A null value is sent as an empty part rather than dropped.
                out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
        }
        if (files != null) {
            for (String path : files) {
                File file = new File(path);
                out.writeBytes("--" + BOUNDARY + "\r\n");
                // Only the last path segment goes out as filename.
                out.write(("Content-Disposition: form-data; name=\"cardPic\"; filename=\"" + file.getName()
                        + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                // Copied in 8 KB chunks, so a photo is never held whole in memory; the file is
                // closed even when a write fails.
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n");
            }
        }
        // The boundary with a trailing "--" marks the end of the whole body.
        out.writeBytes("--" + BOUNDARY + "--\r\n");
    }

    /**
     * Reads to end of stream, closes it and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
