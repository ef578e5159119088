/*
 * Turns bytes into upper-case hex, two digits per byte. Masking after the shift keeps negative
 * bytes in range, so -1 gives "FF".
 */
package com.evrara.smarthome.android.photo.util.codeengine;

public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Two hex digits a byte, upper case. */
	public static String byte2Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
