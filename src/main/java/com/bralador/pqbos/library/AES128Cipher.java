/*
 * Converts text to Base64 AES cipher text and back. Each call builds a fresh Cipher through
 * createCipher, so calls share no state.
 */
package com.bralador.pqbos.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for struct-data bodies: CBC with PKCS5 padding, the 16-byte key also serving as IV,
 * cipher text as Base64.
 */
public class AES128Cipher {

	public static String AES_Encode(String strText, String strKey) throws Exception {
		byte[] arData = createCipher(Cipher.ENCRYPT_MODE, strKey).doFinal(strText.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the cipher text on one line, which AES_Decode's DEFAULT flag reads as
		// well.
		return Base64.encodeToString(arData, Base64.NO_WRAP);
	}

	public static String AES_Decode(String strText, String strKey) throws Exception {
		byte[] arData = createCipher(Cipher.DECRYPT_MODE, strKey).doFinal(Base64.decode(strText, Base64.DEFAULT));
		return new String(arData, StandardCharsets.UTF_8);
	}

	private static Cipher createCipher(int nMode, String strKey) throws Exception {
		byte[] arKey = strKey.getBytes(StandardCharsets.UTF_8);
		Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Only the first 16 UTF-8 bytes of strKey are used: a longer key is cut, and a shorter one
		// makes SecretKeySpec throw IllegalArgumentException.
		objCipher.init(nMode, new SecretKeySpec(arKey, 0, 16, "AES"), new IvParameterSpec(arKey, 0, 16));
		return objCipher;
	}
}
