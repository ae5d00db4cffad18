/*
 * Computes a file's MD5 digest by streaming it through a 1024-byte buffer, then turns the 16-byte
 * result into 32 uppercase hex characters with toHexString.
 */
package com.dortefen.crm.qudao.unit.update;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {

      public static String computeFileMd5(String path) {
			// 缓冲区大小
			final int BUFFER_SIZE = 1024;
			byte[] buf = new byte[BUFFER_SIZE];
			try {
				InputStream inputStream = new FileInputStream(path);
				try {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					int len;
					while ((len = inputStream.read(buf)) > 0) {
						md5.update(buf, 0, len);
					}
					return toHexString(md5.digest());
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				System.out.println("error");
				// Any failure, such as a missing file or a read error, returns null instead of
				// throwing.
				return null;
			}
      }

      private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHexString(byte[] value) {
		final StringBuilder r = new StringBuilder(value.length * 2);
	
		for (int i = 0; i < value.length; i++) {
			// The high nibble goes first, so a byte 0xA7 adds 'A' and then '7'; masking before the
			// shift keeps negative bytes in the 0–15 index range.
			r.append(HEX_CHARS[(value[i] & 0xF0) >>> 4]);
			r.append(HEX_CHARS[value[i] & 0x0F]);
		}
		
		return r.toString();
	}

}
