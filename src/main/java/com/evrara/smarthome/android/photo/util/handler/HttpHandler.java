/*
 * Runs on the Looper of the thread that builds it and turns each envelope string posted by
 * HttpThread into an activity callback. handleMessage reads responseState and result from the
 * envelope, then routes it. A 200 body with an "error" key becomes a toast and code 100, and a 200
 * reply to type 50 becomes a version check. Other 200 bodies reach handleResult with the request
 * type, and other codes go to ErrorPoolUtil. With "checkNetwork" off, the envelope passes straight
 * through with code 101.
 */
package com.evrara.smarthome.android.photo.util.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evrara.smarthome.android.photo.base.widget.IBaseActivity;
import com.evrara.smarthome.android.photo.util.VersionDialogSingleton;
import com.evrara.smarthome.android.photo.util.error.ErrorPoolUtil;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络处理handler
 * 
 */
public class HttpHandler extends Handler {

	private static final String LOGTAG = LogUtil
			.makeLogTag(HttpHandler.class);

	private Context context;
	private int type;
	private Thread thread;

	public HttpHandler() {
		super();
	}

	public HttpHandler(Context context,int type,Thread thread){
		super();
		this.context = context;	
		this.type = type;
		this.thread = thread;
	}

	/**
	 * 判断连接状态是否正常
	 * 
	 * @param responseState
	 * @return
	 */
	private boolean connectionIsNormal(int responseState) {
		return responseState == 200;
	}
	
	/**
	 * Empty or null text gives an empty object, and text starting with "{" is parsed as an object.
	 * Anything else is parsed as an array and stored under "jsonArray"; a parse failure is logged
	 * and an empty object is returned.
	 */
	private JSONObject getObjectByResult(String result){
		JSONObject jsonObject = new JSONObject();
		if(result == null || "".equals(result))
			return jsonObject;
		try {
			if(isJsonObject(result)){
			jsonObject = new JSONObject(result);
			}
			else{
				JSONArray jsonArray = new JSONArray(result);
				jsonObject.put("jsonArray", jsonArray);
			}
		} catch (JSONException e) {
			Log.e(LOGTAG, e.getMessage());
		}
		return jsonObject;
	}
	
	/**
	 * Callers pass only non-empty text, since substring(0, 1) throws on an empty string.
	 */
	private boolean isJsonObject(String result){
		if("{".equals(result.substring(0, 1)))
			return true;
		return false;
	}

	@Override
	public synchronized void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 获取请求结果
		String result = msg.getData().getString("result");
		// 建立JSONObject的对象
		JSONObject jsonObject = new JSONObject();
		// 判断是否需要验证连接状态
		SharedPreferences setInfo = context.getSharedPreferences(
				"setting",
				Context.MODE_PRIVATE);
		boolean flag = setInfo.getBoolean(
				"checkNetwork",
				true);
		// 如果不需要验证连接网络，则直接调用BaseActivity的handleResult方法
		if (!flag) {
			try {
				jsonObject = new JSONObject(result);
				((IBaseActivity) context)
						.handleResult(jsonObject,
								101);
				return;
			} catch (JSONException e1) {
				Log.e("mark", e1.getMessage());
			}
		}
		// 解析请求结果并按连接状态处理
		try {
			// 获取JSONObject的对象
			jsonObject = new JSONObject(result);
			// A missing key throws JSONException into the outer catch, which logs it and skips
			// every callback.
			int responseState = jsonObject
					.getInt("responseState");
			String jsonString = jsonObject
					.getString("result");
			// 如果连接状态正常
			if (connectionIsNormal(responseState)) {
				// 判断是否是错误代码，如果是提示错误信息，否则执行回调方法
				if (isError(jsonString)) {
					try {
						JSONObject errorJsonObject = new JSONObject(
								jsonString);
						String errorCode =  errorJsonObject.getString("error");
						String errorMsg = errorCode;
						if(errorJsonObject.has("error_description")){
							errorMsg = errorJsonObject
									.getString("error_description");
						}
						Toast.makeText(context, errorMsg,
								Toast.LENGTH_SHORT).show();
						 ((IBaseActivity)context).handleResult(getObjectByResult(jsonString),
								 100);
						
					} catch (JSONException e) {
						Log.e(LOGTAG, e.getMessage());
					}
				} else {
					// 判断当前版本是否为最新
					if (type == 50) {
						String versionName = context.getPackageManager()
								.getPackageInfo(
										"com.evrara.smarthome.android.sh_photo", 0).versionName;
						String versionNum = getObjectByResult(jsonString)
								.getString("version");
						if (isNewerVersion(versionName, versionNum)) {
							String updateInfo = getObjectByResult(jsonString)
									.getString("updateInfo");
							String url = getObjectByResult(jsonString)
									.getString("downloadUrl");
							String isMustUpdate = getObjectByResult(jsonString)
									.getString("isMustUpdate");
							if (!VersionDialogSingleton.getInstance().isExist()) {
								VersionDialogSingleton.getInstance()
										.UpdateAlertDialog(versionNum, url,
												isMustUpdate, updateInfo,
												context).create().show();
							}
						}
					} else
						((IBaseActivity) context).handleResult(getObjectByResult(jsonString),
								type);
				}
			}
			else{
				ErrorPoolUtil.getInstance().dispatchHttpErrorResult(context, responseState, getObjectByResult(jsonString));
			}
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage());
		}
		// Drops any queued runs of the owning thread from this handler's queue.
		removeCallbacks(thread);
	}

	/**
	 * 判断是否有Error
	 * 
	 * @param jsonString
	 * @return
	 */
	private boolean isError(String jsonString) {
		return getObjectByResult(jsonString).has("error");
	}

	/**
	 * 按"."分段逐段比较版本号，如 1.9 比 1.10 旧，1.10 比 1.10.1 旧
	 * 
	 * @param versionName 当前版本
	 * @param versionNum 服务器上的最新版本
	 * @return 最新版本比当前版本新时返回true
	 */
	private boolean isNewerVersion(String versionName, String versionNum) {
		// Segments compare as integers, and missing ones count as 0: 1.9 vs 1.10 compares 9 with
		// 10 and returns true, while 1.10 vs 1.10.0 never differs and returns false. A non-numeric
		// segment throws NumberFormatException, which handleMessage catches.
		String[] current = versionName.split("\\.");
		String[] latest = versionNum.split("\\.");
		for (int i = 0; i < Math.max(current.length, latest.length); i++) {
			int c = i < current.length ? Integer.parseInt(current[i]) : 0;
			int l = i < latest.length ? Integer.parseInt(latest[i]) : 0;
			if (c != l) {
				return c < l;
			}
		}
		return false;
	}
}
