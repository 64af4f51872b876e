/*
 * Tells whether a string is null or has no characters.
 */
package com.bralador.kakaolink.util.helper;

public class Utility {

	public static boolean isNullOrEmpty(String strValue) {
		return strValue == null || strValue.isEmpty();
	}
}
