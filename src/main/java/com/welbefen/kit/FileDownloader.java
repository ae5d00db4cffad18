/*
 * Downloads one URL over HTTP or HTTPS into a directory and reports its progress to a listener.
 * download checks that external storage is mounted. prepare then opens the connection, rejects any
 * status but 200, works out a local file name and content length, sends a FilePO describing the
 * file to the listener, and opens both streams. transferData copies the body in 1 KB chunks,
 * reports progress only when the computed value changes, and calls onFinished when the stream
 * ends; closeStreams runs afterwards even when the transfer fails. IOExceptions from this path are
 * rethrown as DownloadException.
 */
package com.welbefen.kit;

import android.os.Environment;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.downloader.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 文件下载器
 */
public class FileDownloader {

    /**
     * Both streams are opened at the end of prepare and closed by closeStreams; like the fields
     * below, they hold state for the current download.
     */
    private FileOutputStream outputStream;
    private InputStream inputStream;

    private File targetFile;

    private DownloadListener listener;

    private long contentLength;

    private long bytesDownloaded;
    private long lastProgress;
    /**
     * False when the server sends no positive Content-Length; progress is then a byte count
     * instead of a percentage.
     */
    private boolean knownLength = true;
    private File saveDir;
    /**
     * Null or empty means the name is taken from the response. prepare overwrites this field, so a
     * later download on the same instance starts from the name derived here.
     */
    private String fileName;

    /**
     * The listener must be non-null, because prepare and transferData call onFileInfo and
     * onFinished on it without a check.
     */
    public FileDownloader(File saveDir, String fileName, DownloadListener listener) {
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener = listener;
    }

    public interface DownloadListener {
        public void onFinished(File targetFile);

        public void onFileInfo(FilePO file);

        public void onProgress(long progress, boolean known);

    }

    private void reportProgress(long progress) {
        // Repeated values are suppressed, so a 1 MB file of known length reports about 101
        // percentages instead of 1024 chunk updates.
        if (listener != null && progressChanged(progress)) {
            listener.onProgress(progress, knownLength);
        }
    }

    private void transferData() throws IOException {
        byte[] buf = new byte[1024];
        // lastProgress starts at -1, so the first computed value, which is never negative, is
        // always reported.
        lastProgress = -1;
        bytesDownloaded = 0;

        int result;
        while ((result = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, result);
            bytesDownloaded += result;
            reportProgress(computeProgress(bytesDownloaded));
        }
        // Reached only when read returns -1; an IOException from reading or writing skips
        // onFinished and propagates through fetch.
        if (result == -1) {
            listener.onFinished(targetFile);
        }
    }

    /**
     * The nested finally blocks let each step run even if an earlier one throws: the output is
     * flushed and closed, then the input is closed.
     */
    private void closeStreams() throws IOException {
        try {
            outputStream.flush();
        } finally {
            try {
                outputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void setUserAgent(HttpURLConnection con) {
        String version = MXKit.getInstance().getAppVersionName();
        // A missing or empty app version falls back to 1.0.0 in the header.
        if (version == null || "".equals(version))
            con.setRequestProperty("User-Agent", "WelbefenMessenger/1.0.0");
        else
            con.setRequestProperty("User-Agent", "WelbefenMessenger/" + version);
    }

    private boolean progressChanged(long progress) {
        if (lastProgress != progress) {
            lastProgress = progress;
            return true;
        }
        return false;
    }

    // Percentage when the content length is known, otherwise the byte count.
    private long computeProgress(long result) {
        // With knownLength, 512 of 2048 bytes gives 25, rounded down by the cast. Without it,
        // prepare has set contentLength to 0, so the sum is just the byte count.
        return knownLength ? (long) (result * 100.0 / contentLength) : result + contentLength;
    }

    private boolean isResponseOk(HttpURLConnection con) throws IOException {
        return con.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    private void fetch(String fileUrl, String cookie) throws IOException {
        // If prepare throws, the streams were never opened, so closeStreams is not reached.
        prepare(fileUrl, cookie);
        try {
            transferData();
        } finally {
            closeStreams();
        }
    }

    private void prepare(String fileUrl, String cookie) throws IOException {
        HttpURLConnection connection = openConnection(fileUrl, cookie);

        if (!isResponseOk(connection)) {
            connection.disconnect();
            // Any status other than 200 ends here as an IOException with no message.
            throw new IOException();
        }

        String charset = "UTF-8";

        String typeAndCharset = connection.getContentType();
        // Only the exact text ";charset=" with no space is matched: "text/plain;charset=GBK"
        // yields GBK, while "text/plain; charset=GBK" keeps UTF-8.
        if (typeAndCharset != null && !"".equals(typeAndCharset) && typeAndCharset.indexOf(";charset=") != -1) {
            charset = typeAndCharset.substring(typeAndCharset.indexOf(";charset=") + ";charset=".length());
        }

        if (fileName == null || "".equals(fileName)) {
            String disp = connection.getHeaderField("Content-disposition");
            if (disp != null && disp.indexOf("filename=") != -1) {
                disp = disp.replaceAll("\"", "");
                disp = disp.substring(disp.indexOf("filename=") + "filename=".length());

                // Header values are read as ISO-8859-1, so the raw bytes are recovered and then
                // decoded again with the response charset.
                disp = new String(disp.getBytes("ISO-8859-1"), charset);

                // Example: attachment;filename="a%20b.txt" becomes a%20b.txt once the quotes are
                // stripped, and "a b.txt" after this step; a '+' would also become a space.
                disp = URLDecoder.decode(disp, charset);

                fileName = baseName(disp);
            }

            if (fileName == null || "".equals(fileName)) {
                // Fallback when no usable name was sent, for example a header naming only "..".
                // The current time in milliseconds becomes the name, with no extension.
                fileName = "" + System.currentTimeMillis();
            }
        }

        // The type is guessed from the name's extension, not read from the response header, and it
        // is null for extensions the table does not know.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        String catalog = FileUtils.getCatalog(contentType);
        String thumbnailUrl = FileUtils.getThumbnailUrl(contentType);

        fileName = uniqueFileName(fileName);

        // uniqueFileName has just picked a free name, so normally the else branch creates an empty
        // file, which the FileOutputStream below then opens.
        targetFile = new File(saveDir, fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        } else {
            targetFile.createNewFile();
        }

        // getContentLength returns -1 when the header is missing or too large for an int.
        contentLength = connection.getContentLength();

        if (contentLength > 0) {
            knownLength = true;
        } else {
            contentLength = 0;
            knownLength = false;
        }

        FilePO file = new FilePO();
        file.setCatalog(catalog);
        file.setDownload_url(fileUrl);
        file.setName(fileName);
        file.setContent_type(contentType);
        file.setDownload_at(System.currentTimeMillis());
        file.setThumbnail_url(thumbnailUrl);

        // Called before any data is read, so the listener has the metadata before the first
        // progress callback.
        listener.onFileInfo(file);

        inputStream = connection.getInputStream();
        outputStream = new FileOutputStream(targetFile);
    }

    // Keeps only the last path component of a name given by the server.
    private static String baseName(String name) {
        String base = new File(name).getName();
        // A bare "." or ".." would name the folder itself or its parent, so it becomes "" and the
        // caller falls back to the timestamp name; "../x/y.pdf" yields "y.pdf".
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    // Appends "(1)" before the extension until the name is free in saveDir.
    private String uniqueFileName(String fileName) {
        File file = new File(saveDir, fileName);

        // Example: if report.pdf exists the next try is report(1).pdf, then report(1)(1).pdf; a
        // name without a dot, such as data, becomes data(1). The recursion stops at the first name
        // that does not exist.
        if (file.exists()) {
            int dot = fileName.lastIndexOf(".");
            String prev = dot >= 0 ? fileName.substring(0, dot) : fileName;
            String end = dot >= 0 ? fileName.substring(dot) : "";

            prev = prev + "(1)";

            fileName = prev + end;

            return uniqueFileName(fileName);
        }
        return fileName;
    }

    private HttpURLConnection openConnection(String fileUrl, String cookie) throws IOException {
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (cookie != null && !"".equals(cookie)) {
            connection.setRequestProperty("Cookie", cookie);
        }

        // The socket factory is installed as the process-wide default for HttpsURLConnection, not
        // on this connection alone. If building it fails, the error is printed and the default
        // already in place is kept.
        if (fileUrl.startsWith("https")) {
            try {
                TrustManager[] tm = { new DelegatingTrustManager() };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tm, null);
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        setUserAgent(connection);
        return connection;
    }

    public void download(String fileUrl, String cookie) throws DownloadException {
        // Only the external storage state is checked, not whether saveDir lies on that storage.
        if (!isSdCardMounted()) {
            throw new DownloadException("未插入SD卡，无法下载文件");
        }
        try {
            fetch(fileUrl, cookie);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Both catches wrap the exception message in DownloadException; MalformedURLException
            // is a subclass of IOException and is handled the same way.
            throw new DownloadException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        }
    }

}
