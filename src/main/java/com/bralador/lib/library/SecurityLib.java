package com.bralador.lib.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the settings' sensitive values and the login password's XOR.
 * encrypt: AES-128 (ECB, PKCS5) under the first 16 bytes of SHA-256(key), as Base64 text.
 * Hex: the UTF-8 bytes of a string as upper-case hex digits.
 */
public class SecurityLib {

	public static String encrypt(String strText, String strKey) {
		if (strText == null || strText.isEmpty())
			return "";
		try {
			Cipher objCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			objCipher.init(Cipher.ENCRYPT_MODE, createKey(strKey));
			byte[] arData = objCipher.doFinal(strText.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(arData, Base64.NO_WRAP);
		}
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String strText, String strKey) {
		if (strText == null || strText.isEmpty())
			return "";
		try {
			Cipher objCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			objCipher.init(Cipher.DECRYPT_MODE, createKey(strKey));
			byte[] arData = objCipher.doFinal(Base64.decode(strText, Base64.NO_WRAP));
			return new String(arData, StandardCharsets.UTF_8);
		}
		catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec createKey(String strKey) throws Exception {
		byte[] arHash = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(arHash, 0, 16, "AES");
	}

	public static String convertStringToHex(String strText) {
		if (strText == null)
			return "";
		StringBuilder sbHex = new StringBuilder();
		for (byte b : strText.getBytes(StandardCharsets.UTF_8))
			sbHex.append(String.format("%02X", b & 0xFF));
		return sbHex.toString();
	}

	public static String convertHexToString(String strHex) {
		byte[] arData = new byte[strHex.length() / 2];
		for (int i = 0; i < arData.length; i++)
			arData[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
		return new String(arData, StandardCharsets.UTF_8);
	}

	/** Each character XOR the low byte of the key the server gave; applied twice it gives the text back. */
	public static String xorEncrypt(String strText, int nKey) {
		StringBuilder sbResult = new StringBuilder();
		for (int i = 0; i < strText.length(); i++)
			sbResult.append((char) (strText.charAt(i) ^ (nKey & 0xFF)));
		return sbResult.toString();
	}
}
