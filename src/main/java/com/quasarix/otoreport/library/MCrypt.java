package com.quasarix.otoreport.library;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC for the values exchanged with the host. The key "" stands for the app's own key;
 * any other key is a member's kunci. The AES key and IV are the two halves of the key text's
 * SHA-256, so both ends derive the same cipher from the same key.
 */
public class MCrypt {
	private static final String APP_KEY = "otoreport-app";

	public byte[] encrypt(String text, String key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String code, String key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(hexToBytes(code));
	}

	private Cipher cipher(int mode, String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((key.isEmpty() ? APP_KEY : key).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher;
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] hexToBytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
