/*
 * Treats null and whitespace-only strings such as "  " as empty.
 */
package com.zalratec.tiexuereader.utils;

public final class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	private StringUtil() {
	}
}
