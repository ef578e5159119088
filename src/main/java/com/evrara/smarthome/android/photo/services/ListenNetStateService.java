/*
 * Watches connectivity changes while the service runs, records whether a usable network exists,
 * and restarts the UDP client whenever one becomes available. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it is active only between those two calls. Each
 * broadcast rewrites the "checkNetwork" flag in the "setting" preferences, which other code can
 * read as the last known network state.
 */
package com.evrara.smarthome.android.photo.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.evrara.smarthome.android.photo.cloud.netty.UdpNetty;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

/**
 * @description 监听网络状态的改变
 */
public class ListenNetStateService extends Service{

	/**
	 * Used as the action of the Intent built by getIntent.
	 */
	public static final String SERVICE_NAME = "com.evrara.smarthome.android.photo.services.ListenNetStateService";
	
	private static final String LOGTAG = LogUtil.makeLogTag(ListenNetStateService.class);

	/**
	 * Refreshed from the ConnectivityManager on every broadcast; null when no network is active.
	 */
	private NetworkInfo info;
	
	private ConnectivityManager connectivityManager;
	
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	
            // Guards against other actions even though the filter registered in onCreate only adds
            // CONNECTIVITY_ACTION.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  
            	Log.d(LOGTAG, "网络状态已经改变");  
            	connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
            	info = connectivityManager.getActiveNetworkInfo();
            	SharedPreferences setInfo = getSharedPreferences("setting", MODE_PRIVATE);
            	SharedPreferences.Editor edit = setInfo.edit();
                // A non-null but unavailable network is treated the same as no network, so the
                // flag is false in both cases.
                if(info != null && info.isAvailable()) {  
                	edit.putBoolean("checkNetwork", true);
                	Log.d(LOGTAG, "初始化当前netty服务");
                	// onReceive is delivered on the main thread, so UdpNetty.init runs on a new
                	// thread; a fresh thread is started on every broadcast that finds a network.
                	new Thread(new Runnable() {//重新初始化UDP客户端
						@Override
						public void run() {
							UdpNetty.init();
						}
					}).start();
                	
	                Log.d(LOGTAG, "当前网络名称：" + info.getTypeName());  
	            } else {  
	            	edit.putBoolean("checkNetwork", false);
	            	Log.d(LOGTAG, "没有可用网络");  
	            }  
                // commit writes synchronously, so the flag is on disk before onReceive returns.
                edit.commit();
            }  
        }  
    };  
	
	 public static Intent getIntent() {
            return new Intent(SERVICE_NAME);
     }
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is used only through startService with the intent
		// from getIntent.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();  
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        registerReceiver(mReceiver, mFilter);  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);  
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

  
}
