/*
 * Encrypts a string's UTF-8 bytes with an RSA public key using PKCS#1 v1.5 padding and returns
 * single-line Base64.
 */
package com.example.hotstreet.utils;

import java.security.PublicKey;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * RSA加密
 */
public class RsaHelper {

	/**
	 * 用公钥加密字符串，返回Base64文本
	 */
	public static String encryptDataFromStr(String data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// This is one block only: a 1024-bit key fits at most 117 bytes, and longer input makes
		// doFinal throw.
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
