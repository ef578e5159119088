package com.evrara.smarthome.android.photo.cloud.task;

import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;

import java.util.Vector;

/**
 * 心跳：设备激活后上报在线状态，未收到回应时按心跳的间隔和次数重发
 */
public class HeartBeatTask implements Runnable {

	@Override
	public void run() {
		if (CloudConstant.isActive) {
			Vector<VarBind> binds = new Vector<VarBind>();
			binds.add(new VarBind(SdmpConstants.DATA_TYPE_DEVICE_STATUS, new Integer32(1)));
			SDMPv1 sdmpData = MessageSend.getSdmpData(SdmpConstants.REQUESTID_REPORT, 0, binds);
			PhotoMaper.addResendMap(sdmpData, CloudConstant.HEART_BEAT_RESEND_NUM,
					CloudConstant.HEART_BEAT_RESEND_INTERVAL, false, false);
			MessageSend.sendMessage(sdmpData, 1);
		}
	}
}
