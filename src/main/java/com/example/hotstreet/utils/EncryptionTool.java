/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as lowercase hex. Both checked
 * exceptions are rethrown unchecked, so callers need no try block.
 */
package com.example.hotstreet.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class EncryptionTool {

	/**
	 * MD5，返回32位小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the byte an int from 0 to 255, so -1 prints as ff rather than
				// ffffffff. The zero pad keeps all 16 bytes at two characters, 32 in total.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
