/*
 * Computes MD5 digests of strings or files as 32 lowercase hex characters from the 16-byte result.
 * Both entry points share one static MessageDigest created at class load, and digest() resets it
 * after each result.
 */
package com.welbefen.kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	protected static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
	}

	public static String md5String(String str) {
		// Uses the platform default charset, so hashes of non-ASCII text depend on it.
		byte[] bytes = str.getBytes();
		digest.update(bytes);
		byte[] digestbytes = digest.digest(); // 16
		return toHexString(digestbytes); // 32
	}

	private static String toHex(byte[] buffer, int offset, int len) {
		StringBuffer hexBuf = new StringBuffer(len * 2);
		int end = offset + len;

		for (int i = offset; i < end; i++)
			appendHexByte(buffer[i], hexBuf);

		return hexBuf.toString();
	}

	private static void appendHexByte(byte b, StringBuffer hexBuf) {
		// High nibble first: byte 0x3C masks to 0x30 and shifts to 3, then the low nibble 12 gives
		// 'c', producing "3c".
		char ch = hexDigits[(b & 240) >> 4];
		hexBuf.append(ch);
		ch = hexDigits[b & 15];
		hexBuf.append(ch);
	}

	private static String toHexString(byte[] buffer) {
		return toHex(buffer, 0, buffer.length);
	}

	public static String md5File(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int len;

		// Reads 1 KB blocks until end of stream, feeding only the bytes actually read.
		while ((len = in.read(buffer)) > 0) {
			digest.update(buffer, 0, len);
		}
		in.close();
		byte[] digestbytes = digest.digest(); // 16
		return toHexString(digestbytes); // 32

	}

}
