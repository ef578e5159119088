package com.evrara.smarthome.android.photo.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrara.smarthome.android.photo.MainActivity;
import com.evrara.smarthome.android.photo.QuickStartGuideActivity;
import com.evrara.smarthome.android.photo.base.widget.MyApplication;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;

/**
 * Started by the polling alarm. Keeps the camera screen in front: it closes the guide page, whose
 * screen may sleep, and brings the main screen back when another app covers it.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MyApplication.getInstance().getActivity() instanceof QuickStartGuideActivity) {
			// 引导页面在前台：重新打开它并带上antiSleep，使其关闭
			Intent guide = new Intent(this, QuickStartGuideActivity.class);
			guide.putExtra("antiSleep", "antiSleep");
			guide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(guide);
		} else if (ConstantVar.appIsNotInFrontGround && !ConstantVar.appUpdating) {
			// 程序不在前台且没有在更新：把主界面带回前台
			Intent main = new Intent(this, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(main);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
