/*
 * Base for the app's activities, keeping shared static flags in ConstantVar current as activities
 * reach or leave the front. onResume also registers the resumed activity with MyApplication.
 * checkVersion builds a JSON payload from the installed version name and runs an HttpThread on the
 * thread pool. Subclasses still owe handleResult from IBaseActivity.
 */
package com.evrara.smarthome.android.photo.base.widget;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.evrara.smarthome.android.photo.util.GeneralUtil;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.http.HttpThread;
import com.evrara.smarthome.android.photo.util.http.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements IBaseActivity {

	/**
	 * Set only by checkVersion, so it stays null until then and also when the package lookup
	 * fails.
	 */
	private String versionName;

	@Override
	protected void onResume() {
		ConstantVar.appUpdating = false;
		MyApplication.getInstance().setActivity(this);
		ConstantVar.appIsNotInFrontGround = false;
		super.onResume();
	}

	@Override
	protected void onStart() {
		ConstantVar.appIsNotInFrontGround = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
		// appInBackGround takes whatever GeneralUtil.isTopActivity returns for this activity, and
		// only a false result sets appInBackGroundFlag to 1.
		ConstantVar.appInBackGround = GeneralUtil.isTopActivity(this);
		if (!ConstantVar.appInBackGround) {
			ConstantVar.appInBackGroundFlag = 1;
		}
		// The next activity's onStart or onResume sets this back to false.
		ConstantVar.appIsNotInFrontGround = true;

	}

	@Override
	protected void onDestroy() {
		ConstantVar.appIsNotInFrontGround = true;
		super.onDestroy();
	}

	protected void checkVersion() {
		// If the package lookup or a put fails, the exception is swallowed and the request still
		// goes out with only the keys added so far, possibly "{}".
		JSONObject obj = new JSONObject();
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					"com.evrara.smarthome.android.sh_photo", 0);
			versionName = info.versionName;
			obj.put("softType", "android");
			obj.put("version", versionName);
			obj.put("isPaipaiDownload", "1");
		} catch (JSONException e) {

		} catch (NameNotFoundException e) {

		}
		Map<String, String> rawMap = new HashMap<String, String>();
		rawMap.put("msgType", "500001");
		rawMap.put("methodName", "appLatestversion");
		rawMap.put("parameter", obj.toString());
		// The request runs on ThreadPoolUtils, so checkVersion returns before any reply arrives.
		ThreadPoolUtils.execute(new HttpThread(BaseActivity.this,
				50, "GETSEND", false, null, 1, rawMap));
	}
}
