/*
 * Encrypts and decrypts byte arrays with AES under a raw key, using the provider's default mode
 * and padding, and returns null when the cipher step fails.
 */
package com.evrara.smarthome.android.photo.util.codeengine;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具
 */
public class AESUtil {

	/**
	 * 加密，失败时返回 null
	 */
	public static byte[] encrypt(byte[] text, byte[] key) {
		byte[] encrypted = null;
		// A null or empty key makes this constructor throw before the try, so the caller gets the
		// exception instead of null.
		Key k = new SecretKeySpec(key, "AES");
		// 加密
		try {
			Cipher ecipher = Cipher.getInstance("AES");
			// A key that is not 16, 24 or 32 bytes long is rejected here, and the catch turns that
			// into a null result.
			ecipher.init(Cipher.ENCRYPT_MODE, k);
			encrypted = ecipher.doFinal(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	/**
	 * 解密，失败时返回 null
	 */
	public static byte[] decrypt(byte[] encrypted, byte[] key) {
		byte[] decrypted = null;
		Key k = new SecretKeySpec(key, "AES");
		// 解密
		try {
			Cipher dcipher = Cipher.getInstance("AES");
			dcipher.init(Cipher.DECRYPT_MODE, k);
			decrypted = dcipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
}
