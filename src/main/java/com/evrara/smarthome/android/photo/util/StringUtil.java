package com.evrara.smarthome.android.photo.util;

public class StringUtil {

	/** Null, or text that is empty or only white space. */
	public static boolean isBlank(Object object) {
		return object == null || object.toString().trim().length() == 0;
	}

	/** Null gives "". */
	public static String toString(Object object) {
		return object == null ? "" : object.toString();
	}
}
