/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters.
 */
package com.welbefen.kit;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {

	public static String sha1String(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		MessageDigest sha = null;

		sha = MessageDigest.getInstance("SHA-1");

		sha.update(str.getBytes("UTF-8"));

		return bytesToHex(sha.digest());
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();

		for (byte data : bytes) {
			int b;

			// The mask drops sign-extended bits, so byte 0xAB gives high nibble 10, printed as
			// 'a', then low nibble 11 as 'b'.
			b = (data >>> 4) & 0x0F;

			int count = 0;
			char ch;
			while (count < 2) {

				// Values 0-9 map from ASCII 48 ('0'), and 10-15 from 97 ('a').
				if (0 <= b && b <= 9) {
					ch = (char) (b + 48);
				} else {
					ch = (char) (b - 10 + 97);
				}
				sb.append(ch);

				b = data & 0x0F;
				count++;
			}
		}

		return sb.toString();
	}

}
