/*
 * Turns a non-200 response code from HttpHandler into user feedback: each branch decides on a
 * toast, a log line and whether the activity's handleResult gets the body. The context must
 * implement IBaseActivity, or the cast throws ClassCastException.
 */
package com.evrara.smarthome.android.photo.util.error;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evrara.smarthome.android.photo.base.widget.IBaseActivity;
import com.evrara.smarthome.android.photo.util.log.LogUtil;
import com.evrara.smarthome.android.sh_photo.R;

import org.json.JSONObject;

/**
 * 错误处理util
 * 
 */
public class ErrorPoolUtil {
	private static final String LOGTAG = LogUtil.makeLogTag(ErrorPoolUtil.class);
	private static ErrorPoolUtil pool = null;

	private ErrorPoolUtil() {
	}

	public static ErrorPoolUtil getInstance() {
		if (pool == null)
			pool = new ErrorPoolUtil();
		return pool;
	}
	/**
	 * 分派http请求错误
	 * 
	 * @param context
	 * @param responseState
	 * @param result
	 */
	public void dispatchHttpErrorResult(Context context, int responseState,
			JSONObject result) {
		switch (responseState) {
		// Codes 400, 404 and 500 each show a localized toast, forward the body and code, and log
		// the same text.
		case 400:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.http_state_bad_request_error_content),
					Toast.LENGTH_SHORT).show();
			((IBaseActivity) context).handleResult(result, responseState);
			Log.e(
					LOGTAG,
					context.getResources().getString(
							R.string.http_state_bad_request_error_content));
			break;
		case 404:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.http_state_not_found_error_content),
					Toast.LENGTH_SHORT).show();
			((IBaseActivity) context).handleResult(result, responseState);
			Log.e(
					LOGTAG,
					context.getResources().getString(
							R.string.http_state_not_found_error_content));
			break;
		case 500:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.http_state_server_error_content),
					Toast.LENGTH_SHORT).show();
			((IBaseActivity) context).handleResult(result, responseState);
			Log.e(
					LOGTAG,
					context.getResources().getString(
							R.string.http_state_server_error_content));
			break;
		// 999 is HttpThread's code for timeouts and I/O failures; any exception here is swallowed,
		// which drops the message.
		case 999:
			try {
				((IBaseActivity) context).handleResult(result, responseState);
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.http_connnect_timeout),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			break;
		// 601 is HttpThread's code for a GET IllegalStateException, and it gets no toast, log or
		// callback.
		case 601:
			break;
		// Other codes, e.g. 403, reach the activity without a toast and are logged as the
		// unknown-error text followed by the number.
		default:
			((IBaseActivity) context).handleResult(result, responseState);
			Log.e(LOGTAG, context.getResources().getString(R.string.unknow_error)+responseState);
			break;
		}
	}
}
