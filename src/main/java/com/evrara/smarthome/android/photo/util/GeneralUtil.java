/*
 * Small Android helpers: reading the app's version name, producing a per-install identifier with
 * an increasing suffix, making dashless random UUIDs, and checking whether this app's package is
 * in the foreground with the screen on. getUuidAndCount is the only method that keeps state; it
 * relies on the "userInfo" preferences.
 */
package com.evrara.smarthome.android.photo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.List;
import java.util.UUID;

public final class GeneralUtil {
	
	private static final String AFTERUUID = "afterUuid";
	/**
	 * 获得applicaton的版本名称
	 */
	public static String getVersionName(Context context){
		// Stays empty when the package lookup throws.
		String versionName = "";
		try {  
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
		return versionName;
	}
	
	/**
	  * 获得uuid + 自定义标志
	  */
	 public synchronized static String getUuidAndCount(Context context) {
			SharedPreferences userInfo = context.getSharedPreferences("userInfo",  
					   Context.MODE_PRIVATE);  
			 // Builds the identifier as stored uuid plus current counter, e.g. uuid "ab12" and
			 // counter 3 give "ab123", and the counter is then stored as 4. The default from
			 // newRandomUUID is only used for this call and is not written back.
			 StringBuilder uuid = new StringBuilder(userInfo.getString("uuid", newRandomUUID())).
					 append(userInfo.getInt(AFTERUUID, 0));
			 int afteruuid = userInfo.getInt(AFTERUUID, 0);
			 SharedPreferences.Editor editor = userInfo.edit(); 
			 ++afteruuid;
			 editor.putInt(AFTERUUID, afteruuid);
			 editor.commit();
		 return uuid.toString();
	 }
	 
	 /**
	  * 获得一个新的UUID
	  * 返回类型 : String
	  */ 
	 public static String newRandomUUID() {
	 // Removing the dashes leaves 32 hex characters.
	 return UUID.randomUUID().toString().replaceAll("-", "");
	 }
	 
		/**
		 * 判断程序是否处于前台
		 */
		public static boolean isTopActivity(Activity activity) {
			if (activity == null) return false;
			boolean isOnTop = false;
			String packageName = "com.evrara.smarthome.android";
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);  
			// Requires the screen to be on as well, so a locked or dark screen counts as not in
			// front.
			boolean screen = pm.isScreenOn();//判断当前屏幕状态
			// Looks only at the single most recent task and compares its top activity's package
			// with the fixed package name.
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()) && screen) {
					isOnTop = true;
				}
			}
			return isOnTop;
		}
}
