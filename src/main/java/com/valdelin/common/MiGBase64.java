/*
 * Converts strings to and from Base64 over their UTF-8 bytes, with no line breaks; "abc" encodes
 * to "YWJj".
 */
package com.valdelin.common;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/**
 * 字符串的 Base64 编解码（UTF-8）
 */
public class MiGBase64 {

	public static String encode(String s) {
		if (s == null)
			return "";
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 无法解码时抛出 UnsupportedEncodingException
	 */
	public static String decode(String s) throws UnsupportedEncodingException {
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
		} catch (IllegalArgumentException e) {
			// Android's decoder reports bad input with IllegalArgumentException. It is rethrown as
			// a checked exception so that callers must handle it.
			throw new UnsupportedEncodingException("not Base64: " + e.getMessage());
		}
	}
}
