package com.jalvavan.store.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key shared with the server: API keys and box codes travel as
 * upper-case hex of the cipher text.
 */
public class AES {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecretKeySpec KEY = new SecretKeySpec("jalvavan-store-k".getBytes(UTF8), "AES");

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(UTF8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null when the text is not a cipher of this key.
	 */
	public static String decrypt(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 32 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
			return null;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			return null;
		}
	}
}
