package com.evrara.smarthome.android.photo.util.constant;

import android.content.Context;

/**
 * Values shared across the app: the context that the cloud classes read preferences through, the
 * foreground flags, and the cloud's addresses.
 */
public class ConstantVar {

	public static Context context;

	/** True while the main screen is in front, so that photos can be taken. */
	public static boolean appIsSupportPhoto = false;

	/** Set while the browser opens an update, so polling does not pull the app back. */
	public static boolean appUpdating = false;

	public static boolean appIsNotInFrontGround = false;

	public static boolean appInBackGround = false;

	public static int appInBackGroundFlag = 0;

	// HTTP的基路径，可由系统属性 cloud.base.url 指定
	public static final String BASE_URL = System.getProperty("cloud.base.url",
			"http://cloud.example/hems/rest");

	// HTTPS的基路径，可由系统属性 cloud.https.base.url 指定
	public static final String HTTPS_BASE_URL = System.getProperty("cloud.https.base.url",
			"https://cloud.example/hems/rest");

	/** 16-byte key for encryptionType 1. */
	public static final String AES_KEY = "hemsPaiPhoto2015";
}
