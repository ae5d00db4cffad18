/*
 * Downloads one file over HTTP with several threads, each fetching its own byte range into a
 * preallocated local file, and keeps per-thread progress in a database so a later run can resume.
 * prepare must run before startThreads. It either restores the ranges saved for the URL or asks
 * the server for the length, sizes the file and splits it into ranges. startThreads launches one
 * DownloadThread per range, and each thread reports every chunk to the handler and records its
 * offset. pause and cancel change the shared state, which the threads check after each chunk.
 */
package com.dortefen.crm.qudao.unit.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * httpUrlConnection 下载技术（多线程下载）
 */
public class DownloadHttpTool {

    private static final String TAG = DownloadHttpTool.class.getSimpleName();

    private String url;//下载链接
    private String savePath;//文件保存路径
    private String fileName;//文件名称
    private int threadCount;//线程数
    private int fileSize;//文件大小
    private Context context;
    private List<DownloadInfo> downloadInfos;//每个线程的下载信息
    private DownlaodSqlTool dbTool;//数据库工具类
    private Handler handler;//主线程下载更新UI用

    //下载状态
    private static enum Download_State {
        Downloading, Pause, Cancel, Ready
    }

    /**
     * Volatile so that a change made by pause or cancel on the calling thread is seen by the
     * download threads at their next loop check.
     */
    private volatile Download_State state = Download_State.Ready;//初始状态为准备

    /**
     * Holds the bytes already on disk as restored by prepare; the worker threads keep their own
     * counts and do not update this field.
     */
    private int completeSize = 0;//完成下载

    /**
     * @param threadCount 使用多少个线程下载资源
     * @param url         下载路径
     * @param savePath    下载文件的保存目录
     * @param fileName    下载文件的名称
     * @param context     上下文对象，用户查询数据库的操作 用一个工具类
     * @param handler     使用handler更新UI
     */
    public DownloadHttpTool(int threadCount, String url, String savePath, String fileName, Context context, Handler handler) {

        this.threadCount = threadCount;
        this.url = url;
        this.savePath = savePath;
        this.context = context;
        this.handler = handler;
        this.fileName = fileName;
        dbTool = new DownlaodSqlTool(this.context);
    }


    /**
     * 准备下载
     */
    private void createFile() {

        /**获取要下载文件的大小**/
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);//设置超时时间
            conn.setRequestMethod("GET");//设置请求方法为GET

            // This is the length from the response header, or -1 when the server sends none; -1
            // leads to the no-ranges branch below.
            fileSize = conn.getContentLength();

            /**在本地创建一个与服务器端大小相同的文件**/
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            File saveFile = new File(saveDir, fileName);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }

            // Sizing the file up front lets each thread write at absolute offsets in any order;
            // mode "rwd" writes content straight through to storage.
            RandomAccessFile randomAccessFile = new RandomAccessFile(saveFile, "rwd");
            try {
                randomAccessFile.setLength(fileSize);
            } finally {
                randomAccessFile.close();
                conn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while asking for the length or creating the file is handled like an
            // unknown length.
            fileSize = 0;
        }

        if (fileSize <= 0) {//无法获取文件大小，不创建下载信息
            downloadInfos = null;
            return;
        }

        /**处理每个线程下载的区间以及线程id**/
        int eachSize = fileSize / threadCount;//给每个线程分配一个下载的大小
        downloadInfos = new ArrayList<DownloadInfo>();
        DownloadInfo info = null;
        for (int threadId = 0; threadId < threadCount - 1; threadId++) {
            int startPos = threadId * eachSize;
            int endPos = (threadId + 1) * eachSize - 1;
            info = new DownloadInfo(threadId, startPos, endPos, 0, url);//保存每一个线程的下载的信息
            downloadInfos.add(info);
        }

        //分配最后分割剩下的
        int startPos = (threadCount - 1) * eachSize;
        info = new DownloadInfo(threadCount - 1, startPos, fileSize - 1, 0, url);
        downloadInfos.add(info);

        /**并保存每个下载线程的实际信息以便恢复下载**/
        dbTool.insertInfos(downloadInfos);
    }

    /**
     * 准备下载信息：从数据库恢复，没有记录或文件已删除时重新创建
     */
    public void prepare() {
        completeSize = 0;
        downloadInfos = dbTool.getInfos(url);
        // Saved rows are reused only while the partial file still exists.
        if (downloadInfos.size() == 0) {//如果数据库中没有，重新之执行下载
            createFile();
        } else if (!(new File(savePath + "/" + fileName)).exists()) {//如果文件被删除，则清空数据库信息
            dbTool.deleteInfos(url);//清空数据库
            createFile();
        } else {
            //结束位置包含在内，文件大小需加1
            fileSize = downloadInfos.get(downloadInfos.size() - 1).getEndPos() + 1;
            for (DownloadInfo info : downloadInfos) {
                completeSize += info.getCompeleteSize();
            }
        }
    }

    /**
     * 开始下载
     */
    public void startThreads() {
        // Null infos means prepare found no usable length, so nothing starts; the Downloading
        // check stops a second set of threads from starting.
        if ((downloadInfos == null) || (state == Download_State.Downloading)) {
            return;
        }
        state = Download_State.Downloading;  //设置为正在下载状态，防止重复启动下载线程
        for (DownloadInfo info : downloadInfos) {
            new DownloadThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl()).start();
        }
    }


    /**
     * 暂停下载
     */
    public void pause() {
        state = Download_State.Pause;
        // Threads are not joined; each stops after its current chunk once it sees the new state.
        dbTool.closeDb();
    }


    /**
     * 取消下载，同时删除本地未完成的文件
     */
    public void cancelAndDelete() {
        this.state = Download_State.Cancel;
        cancel();
        File file = new File(savePath + "/" + fileName);
        file.delete();
    }

    /**
     * 取消下载，不删除本地文件
     */
    public void cancel() {
        this.state = Download_State.Cancel;
        // Clearing the rows makes the next prepare ask the server for the length again and start
        // from zero.
        dbTool.deleteInfos(url);//清空数据库
        dbTool.closeDb();
    }


    /**
     * 获取文件大小：总长度
     *
     * @return fileSize
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * 获取完成下载的长度
     *
     * @return completeSize
     */
    public int getCompleteSize() {
        return completeSize;
    }


    /**
     * 每个线程负责执行的下载任务
     */
    private class DownloadThread extends Thread {

        private int startPos;   //开始位置
        private int endPos;     //结束位置
        private int threadId;   //线程ID
        private int length;     //总长度
        private String url;

        private int completeSize;//完成下载的

        /**
         * @param threadId     每个线程的ID
         * @param startPos     每个线程开始下载的位置
         * @param endPos       每个线程下载的结束位置
         * @param completeSize 每个线程已经下载完成的文件大小
         * @param url          下载URL
         */
        public DownloadThread(int threadId, int startPos, int endPos, int completeSize, String url) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.length = endPos - startPos + 1;
            this.url = url;
            this.completeSize = completeSize;
        }

        @Override
        public void run() {
            RandomAccessFile outStream = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                outStream = new RandomAccessFile(savePath + "/" + fileName, "rwd");//随机写文件
                // The write position and the Range start below use the same offset, so resumed
                // bytes land in their place in the file.
                outStream.seek(startPos + completeSize);  //根据已经完成的文件长度确定每个线程下载的起始位置

                URL downloadUrl = new URL(url);  //下载路径
                conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setConnectTimeout(5 * 1000);  //设置超时时间
                conn.setRequestMethod("GET");        //设置请求方法
                conn.setRequestProperty("Range", "bytes=" + (startPos + completeSize) + "-" + endPos);//设置请求的大小区间
                is = conn.getInputStream();
                int hasRead = 0;

                byte[] bytes = new byte[1024];

                while ((hasRead = is.read(bytes)) != -1) {

                    outStream.write(bytes, 0, hasRead);      //写入本地文件
                    completeSize += hasRead;                 //更新每个线程已经下载完成的文件的大小

                    //将下载信息通个Handler传递回主线程，用于更新UI
                    Message message = Message.obtain();
                    // The thread id goes in what, so the handler has to keep its own message codes
                    // apart from thread ids; arg1 carries only this chunk's byte count.
                    message.what = threadId;
                    message.obj = url;
                    message.arg1 = hasRead;
                    handler.sendMessage(message);

                    /**将下载的信息记录到数据库**/
                    dbTool.updateInfos(threadId, completeSize, url);

                    // This check comes after the chunk is written and recorded, so a pause never
                    // loses data that was already read.
                    if (completeSize >= length || state != Download_State.Downloading) {
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    outStream.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


}
