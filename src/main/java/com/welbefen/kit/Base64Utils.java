/*
 * Converts between UTF-8 text and URL-safe Base64 without line breaks, using the same flags both
 * ways so decodeBase64 reverses encodeBase64.
 */
package com.welbefen.kit;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {
	@SuppressLint("NewApi")
	public static String encodeBase64(String str) throws UnsupportedEncodingException {

		byte[] barray = str.getBytes("UTF8");

		// URL_SAFE writes '-' and '_' in place of '+' and '/'.
		return Base64.encodeToString(barray, Base64.DEFAULT | Base64.NO_WRAP | Base64.URL_SAFE);
	}

	public static String decodeBase64(String data) throws UnsupportedEncodingException {

		byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT | Base64.NO_WRAP | Base64.URL_SAFE);

		return new String(decodedBytes, "UTF-8");

	}
}
