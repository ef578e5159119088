package com.evrara.smarthome.android.photo.util.codeengine;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC签名工具
 */
public class HMACUtil {

	private static final String KEY_MAC = "HmacSHA256";

	/**
	 * HmacSHA256 of data under key, as hex; null if it fails.
	 */
	public static String encryptHMAC(byte[] data, byte[] key) {
		try {
			Mac mac = Mac.getInstance(KEY_MAC);
			mac.init(new SecretKeySpec(key, KEY_MAC));
			return ByteUtil.byte2Hex(mac.doFinal(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
