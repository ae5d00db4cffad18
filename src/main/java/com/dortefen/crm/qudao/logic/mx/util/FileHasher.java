package com.dortefen.crm.qudao.logic.mx.util;

import com.dortefen.crm.qudao.unit.update.FileMd5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as hex, compared (ignoring case) with the upgrade fingerprint. Unlike
 * FileMd5Util.computeFileMd5, a file that cannot be read is reported as an IOException.
 */
public class FileHasher {

    public static String hash(File file) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return FileMd5Util.toHexString(md5.digest());
    }
}
