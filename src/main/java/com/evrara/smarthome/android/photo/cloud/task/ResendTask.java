package com.evrara.smarthome.android.photo.cloud.task;

import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.model.ResendObject;

import java.util.Map;

/**
 * Runs each second: a message whose interval has passed without a response is sent again until
 * its resends are spent, and then dropped.
 */
public class ResendTask implements Runnable {

	@Override
	public void run() {
		// StartService may schedule more than one of these tasks; one scan runs at a time.
		synchronized (PhotoMaper.resendMap) {
			long now = System.currentTimeMillis();
			for (Map.Entry<Integer, ResendObject> entry : PhotoMaper.resendMap.entrySet()) {
				ResendObject resendObject = entry.getValue();
				if (now - resendObject.getLastSendTime() < resendObject.getIntervalTime()) {
					continue;
				}
				if (resendObject.getResendNum() <= 0) {
					PhotoMaper.resendMap.remove(entry.getKey());
					// 上传失败，开始下一张图片
					if (resendObject.isUploadData()) {
						PhotoMaper.setUpload(false);
					}
					continue;
				}
				SDMPv1 sdmpData = resendObject.getSdmpData();
				if (resendObject.isIncreaseMsgId()) {
					PhotoMaper.resendMap.remove(entry.getKey());
					sdmpData.getMsgData().setMsgID(MessageSend.getMsgId());
					PhotoMaper.resendMap.put(sdmpData.getMsgData().getMsgID().getValue(), resendObject);
				}
				resendObject.setResendNum(resendObject.getResendNum() - 1);
				resendObject.setLastSendTime(now);
				MessageSend.sendMessage(sdmpData, 1);
			}
		}
	}
}
