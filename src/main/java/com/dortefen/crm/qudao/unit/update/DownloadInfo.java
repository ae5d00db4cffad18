/*
 * A read-only value, one per row of download_info, passed between DownlaodSqlTool and the download
 * threads.
 */
package com.dortefen.crm.qudao.unit.update;

/**
 * 一个下载线程的断点信息：负责的区间 [startPos, endPos]（含两端）与其中已完成的字节数。
 */
public class DownloadInfo {

    private int threadId;
    private int startPos;
    private int endPos;
    /**
     * Counted from startPos: with the range 1000..1999 and 400 done, the next byte is 1400 and 600
     * remain.
     */
    private int compeleteSize;
    private String url;

    public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
