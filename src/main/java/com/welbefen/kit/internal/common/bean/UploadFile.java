package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;
import java.io.File;
import java.io.Serializable;

/**
 * A local file to upload; fileName, when set, is the name sent to the server instead of the
 * file's own name.
 */
public class UploadFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private File file;
    private String fileName;
    private FileType fileType;

    public UploadFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

}
