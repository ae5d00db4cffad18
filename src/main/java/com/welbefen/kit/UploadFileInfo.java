/*
 * Tracks one file's chunked upload: the offset of the next chunk, the index of the chunk's last
 * byte, the chunk bytes, a status and a progress percentage. readChunk does the reading, and
 * loadChunk, advanceChunk and setOffset call it after changing or keeping the offset; FileUploader
 * and HttpUploadConnection drive these calls. The session ID is recomputed on each call as a hash
 * of the path, the name and a salt that is fixed at first use and cleared by reset.
 */
package com.welbefen.kit;

import com.welbefen.kit.internal.common.bean.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadFileInfo {
    public static int STATUS_IDLE = 0;
    public static int STATUS_UPLOADING = 1;
    public static int STATUS_PAUSED = 8;
    public static int STATUS_FAILED = 9;
    public static int STATUS_COMPLETE = 10;

    private UploadFile uploadFile;
    private byte[] chunkData;
    private long offset;
    private long endPosition;
    private long totalSize;
    /**
     * Bytes per chunk, so a 25000-byte file goes out as chunks of 10240, 10240 and 4520 bytes.
     */
    private int chunkSize = 10240;
    private int status = UploadFileInfo.STATUS_IDLE;
    private int progress = 0;
    private String sessionSalt = null;
    private String mimeType;
    String serverFileId;

    /**
     * Reads the first chunk at once, so getData and getEndPosition are ready before any upload
     * starts.
     */
    public UploadFileInfo(UploadFile uf) {
        uploadFile = uf;
        mimeType = detectMimeType(uf.getFile());
        totalSize = uf.getFile().length();
        loadChunk();
    }

    private int computeSessionId(UploadFile mxFile) {
        File f = mxFile.getFile();
        String str = f.getAbsolutePath() + f.getName();
        if (sessionSalt == null) {
            sessionSalt = System.currentTimeMillis() + "";
        }
        str += sessionSalt;
        return str.hashCode();
    }

    /**
     * Reads min(chunkSize, remaining) bytes at the offset. For 25000 bytes at offset 20480 that is
     * 4520 bytes, and endPosition becomes 24999. Returns null when the file cannot be read.
     */
    private byte[] readChunk() {
        long remained = totalSize - offset;

        int read = (int) (chunkSize < remained ? chunkSize : remained);

        byte[] buff = new byte[read];
        try {
            RandomAccessFile raf = new RandomAccessFile(uploadFile.getFile(), "r");
            raf.seek(offset);
            int bytesRead = 0;
            while (bytesRead < read) {
                int size = raf.read(buff, bytesRead, read - bytesRead);
                if (size == -1) {
                    break;
                }
                bytesRead += size;
            }
            raf.close();
            endPosition = offset + read - 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return buff;
    }

    private String detectMimeType(File f) {
        return "application/octet-stream";
    }

    public void setStatus(int status) {
        this.status = status;
        // Marking a file complete also forces offset to the file size and progress to 100, which
        // makes isComplete true.
        if (status == STATUS_COMPLETE) {
            progress = 100;
            offset = totalSize;
        }
    }

    public void setSalt(String salt) {
        this.sessionSalt = salt;
    }

    public void setServerFileId(String serverFileId) {
        this.serverFileId = serverFileId;
    }

    public void loadChunk() {
        chunkData = readChunk();
    }

    /**
     * Two infos are equal when their session IDs match; UploadQueue's remove and contains rely on
     * this.
     */
    @Override
    public boolean equals(Object another) {
        UploadFileInfo anotherFile = (UploadFileInfo) another;
        return (anotherFile.getSessionId() == this.getSessionId());
    }

    public byte[] getData() {
        return chunkData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getProgress() {
        return progress;
    }

    public int getSessionId() {
        return computeSessionId(uploadFile);
    }

    public UploadFile getUploadFile() {
        return uploadFile;
    }

    public long getOffset() {
        return offset;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * Moves past the chunk just sent and reads the next one. Progress is taken from the new
     * endPosition: for 25000 bytes, advancing from offset 0 gives offset 10240, endPosition 20479
     * and progress 2047900 / 25000 = 81.
     */
    public void advanceChunk() {
        this.offset = endPosition + 1;
        this.chunkData = readChunk();
        this.progress = (int) (endPosition * 100 / totalSize);
    }

    public int getStatus() {
        return status;
    }

    public String getServerFileId() {
        return serverFileId;
    }

    /**
     * True when the loaded chunk ends at the file's last byte, for example endPosition 24999 of a
     * 25000-byte file.
     */
    public boolean isLastChunk() {
        return endPosition + 1 >= totalSize;
    }

    public boolean isComplete() {
        return offset >= totalSize;
    }

    public void setOffset(long offset) {
        this.offset = offset;
        this.chunkData = readChunk();
    }

    /**
     * Does not reload the chunk; FileUploader.uploadNext reloads it afterwards. The result of
     * computeSessionId is dropped, and the call runs only for its side effect of picking a fresh
     * salt.
     */
    public void reset() {
        offset = 0;
        status = STATUS_IDLE;
        sessionSalt = null;
        computeSessionId(uploadFile);
    }
}
