/*
 * Decodes a Base64 string into bytes with Android's default flags.
 */
package com.example.hotstreet.utils;

import android.util.Base64;

public class Base64Helper {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
