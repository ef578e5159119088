/*
 * Tab-host base built on BaseActivity. onCreate registers the activity with MyApplication, opens
 * the private "userInfo" preferences and calls the subclass hooks initContent and then initTop. It
 * then logs the process heap size and the system's free memory. isAppOnForeground reports whether
 * this app's process is at foreground importance while the screen is on.
 */
package com.evrara.smarthome.android.photo.base.widget;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.util.Log;

import com.evrara.smarthome.android.photo.util.constant.ConstantVar;

import java.util.List;

public abstract class TabHostActivity extends BaseActivity {

	// 用户信息
	protected SharedPreferences userInfo;
	/**
	 * Assigned in onCreate only after initContent and initTop return, so
	 * getSystemAvailableMemorySize must not run from those hooks.
	 */
	private ActivityManager mActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把当前活动加入程序队列中
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().setActivity(TabHostActivity.this);
		// Opened before the two init hooks so subclasses can read it inside them.
		userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		initContent();
		initTop();
		/** 获取ActivityManager */
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String availMemStr = getSystemAvailableMemorySize();
		// totalMemory is the heap the VM has claimed so far, not the part in use. Both sizes go
		// through Formatter.formatFileSize into human-readable units.
		Log.i("\u5185\u5b58\u4f7f\u7528\u76d1\u63a7", "HEMS\u5185\u5b58\u4f7f\u7528\uff1a" + formateFileSize(Runtime.getRuntime().totalMemory())
				+ "  \u5f53\u524d\u7cfb\u7edf\u53ef\u7528\u5185\u5b58\uff1a" + availMemStr);
	}

	/** 获得系统可用内存，返回格式化后的字符串 */
	private String getSystemAvailableMemorySize() {
		/** 获得MemoryInfo对象 */
		MemoryInfo memoryInfo = new MemoryInfo();
		/** 获得系统可用内存，保存在MemoryInfo对象上 */
		mActivityManager.getMemoryInfo(memoryInfo);
		/** 字符类型转换，将可用内存返回 */
		return formateFileSize(memoryInfo.availMem);
	}

	/** 调用系统函数，字符串转换 */
	private String formateFileSize(long size) {
		// Formatter chooses the unit from the size and formats it for this context's locale.
		return Formatter.formatFileSize(TabHostActivity.this, size);
	}

	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	
	@Override
	protected void onStart() {
		ConstantVar.appIsNotInFrontGround = false;
		super.onStart();
	}


	/**
	 * Returns false when the process list is null, when no process matches, or when the screen is
	 * off.
	 */
	public boolean isAppOnForeground() { 
		boolean result = false; 
		ActivityManager activityManager = (ActivityManager) getApplicationContext() 
				.getSystemService(Context.ACTIVITY_SERVICE); 
		
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);   
		
		// The screen state is read once, before the process scan.
		boolean screen = pm.isScreenOn();  
		
		
		String packageName = getApplicationContext().getPackageName(); 
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
		if (appProcesses == null) { 
			return result; 
		} 
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
			if (appProcess.processName.equals(packageName) && 
					appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) { 
			 
			if(screen){
			result = true; 
		}
			// The loop stops at the first process with this package's name and foreground
			// importance, whether or not the screen is on.
			break; 
		} 
		} 
		return result; 
		}
	
	
	
	/**
	 * 顶部组件初始化
	 */
	public abstract void initTop();

	/**
	 * 主要内容 初始化
	 */
	public abstract void initContent();

}
