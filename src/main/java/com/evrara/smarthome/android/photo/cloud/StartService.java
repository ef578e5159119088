/*
 * Starts the device's cloud link. initDeviceService stores the context, then a new thread sets up
 * UdpNetty and sends one activation trap with no bindings. It registers that trap for resending
 * and starts the periodic ResendTask. The resend and heartbeat schedules share one two-thread
 * ScheduledExecutorService, made on first use.
 */
package com.evrara.smarthome.android.photo.cloud;

import android.content.Context;
import android.util.Log;

import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.cloud.netty.UdpNetty;
import com.evrara.smarthome.android.photo.cloud.task.HeartBeatTask;
import com.evrara.smarthome.android.photo.cloud.task.ResendTask;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 启动服务后的一些操作
 *
 */
public class StartService {

	private static final String LOGTAG = LogUtil.makeLogTag(StartService.class);

	/**
	 * 消息处理定时器
	 */
	private static ScheduledExecutorService service = null;

	/**
	 * 初始化消息重发定时器，每秒执行一次
	 */
	public static void initResendSchedule() {
		// Made by whichever init method runs first; later calls reuse it.
		if (service == null) {
			service = Executors.newScheduledThreadPool(2);
		}

		// Each call adds another ResendTask, so two calls run two. The first run comes after 1000
		// ms, then every SCHEDULE_QUEUE_SCAN_PERIOD_RESEND ms; at fixed rate, an overrunning run
		// delays the next rather than overlapping it.
		service.scheduleAtFixedRate(new ResendTask(), 1000, CloudConstant.SCHEDULE_QUEUE_SCAN_PERIOD_RESEND,
				TimeUnit.MILLISECONDS);
	}

	public static void initHeartBeat() {
		if (service == null) {
			service = Executors.newScheduledThreadPool(2);
		}
		// initDeviceService never starts this; callers must invoke initHeartBeat themselves.
		service.scheduleAtFixedRate(new HeartBeatTask(), 1000, CloudConstant.SCHEDULE_QUEUE_SCAN_PERIOD_HEART,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * 启动设备服务的一些列操作信息：发送激活包并启动重发定时器
	 * @param context	上下文对象，主要获取++消息id等
	 */
	public static void initDeviceService(Context context) {
		// Must be set before the thread starts, since MessageSend reads ConstantVar.context when
		// loading the device id and key.
		ConstantVar.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UdpNetty.init();
				// This takes a fresh message id, and the resend entry below is keyed by it.
				SDMPv1 sdmpData = MessageSend.getSdmpData(SdmpConstants.REQUESTID_TRAP,
						0,
						new Vector<VarBind>());
				Log.i(LOGTAG, "\u5f00\u59cb\u53d1\u9001\u6fc0\u6d3b\u5305");
				MessageSend.sendMessage(sdmpData, CloudConstant.sendNumOne);
				// Registered after the first send, and before the timer that scans resendMap
				// starts.
				PhotoMaper.addResendMap(sdmpData,CloudConstant.ACTIVE_RESEND_NUM,CloudConstant.ACTIVE_RESEND_INTERVAL,true,false);
				Log.i(LOGTAG, "\u521d\u59cb\u5316\u91cd\u53d1\u5b9a\u65f6\u5668");
				initResendSchedule();
			}
		}).start();

	}


}
