package com.evrara.smarthome.android.photo.cloud.netty;

import android.graphics.Bitmap;
import android.util.Log;

import com.evrara.smarthome.android.photo.cloud.MessageCoder;
import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.cloud.StartService;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.cloud.model.PhotoUpdater;
import com.evrara.smarthome.android.photo.cloud.task.ImageUploadTask;
import com.evrara.smarthome.android.photo.util.GeneralUtil;
import com.evrara.smarthome.android.photo.util.Util;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.util.Vector;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 处理设备服务器发来的消息：响应包和命令包
 */
public class UdpNettyHandler extends SimpleChannelUpstreamHandler {

	private static final String LOGTAG = LogUtil.makeLogTag(UdpNettyHandler.class);

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		String deviceKey = Util.getDeviceInfoValue(ConstantVar.context, CloudConstant.DEVICE_KEY);
		SDMPv1 sdmpData = (SDMPv1) MessageCoder.parseCmessage((ChannelBuffer) e.getMessage(), deviceKey);
		if (sdmpData == null) {
			return;
		}
		PDU pdu = sdmpData.getMsgData();
		Log.d(LOGTAG, "msgId:" + pdu.getMsgID() + " request:" + pdu.getRequestType()
				+ " actiontype:" + pdu.getActionType());
		switch (pdu.getRequestType().getValue()) {
			case SdmpConstants.REQUESTID_RESPONSE:
				dealResponse(pdu);
				break;
			case SdmpConstants.REQUESTID_COMMAND:
				dealCommand(pdu, deviceKey);
				break;
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		Log.e(LOGTAG, "\u5904\u7406\u6d88\u606f\u5f02\u5e38", e.getCause());
	}

	private void dealResponse(PDU pdu) {
		// 收到回应的消息不再重发
		PhotoMaper.resendMap.remove(pdu.getMsgID().getValue());
		switch (pdu.getActionType().getValue()) {
			case SdmpConstants.SDMP_RESPONSE_ACTIVE:
				if (String.valueOf(SdmpConstants.DEVICE_ACTIVE_SUCCESS).equals(
						pdu.getValue(SdmpConstants.DATA_TYPE_CLOUD_ACTIVE))) {
					if (!CloudConstant.isActive) {
						CloudConstant.isActive = true;
						StartService.initHeartBeat();
					}
					MessageSend.sendTrapData();
				}
				break;
			case SdmpConstants.SDMP_RESPONSE_PHOTO_NOTICE:
			case SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED:
			case SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED_OVER:
				ImageUploadTask.dealResponse(pdu);
				break;
		}
	}

	/**
	 * Answers each command with its msgID; a command with the msgID of the last one run is
	 * answered again but not run again.
	 */
	private void dealCommand(PDU pdu, String deviceKey) {
		int msgId = pdu.getMsgID().getValue();
		int actionType = pdu.getActionType().getValue();
		MessageSend.sendMessage(MessageCoder.getSdmpData(new Vector<VarBind>(),
				SdmpConstants.REQUESTID_RESPONSE, actionType, msgId,
				Util.getDeviceInfoValue(ConstantVar.context, CloudConstant.DEVICEID), deviceKey), 1);
		if (String.valueOf(msgId).equals(
				Util.getDeviceInfoValue(ConstantVar.context, CloudConstant.COMMAND_MSGID))) {
			return;
		}
		Util.saveDeviceInfoKeyValue(CloudConstant.COMMAND_MSGID, String.valueOf(msgId));
		switch (actionType) {
			case SdmpConstants.SDMP_COMMAND_TAKE_PHOTO:
				takePhoto();
				break;
			case SdmpConstants.SDMP_COMMAND_PHOTO_SETTING:
				String lightSwitch = pdu.getValue(SdmpConstants.DATA_TYPE_LIGHT_SWITCH);
				if (lightSwitch != null) {
					Util.openOrCloseFlashlight(lightSwitch);
				}
				String photoSize = pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_SIZE);
				if (photoSize != null) {
					Util.saveDeviceInfoKeyValue(CloudConstant.PHOTO_SIZE, photoSize);
				}
				break;
		}
	}

	/**
	 * Queues the latest preview frame for upload, compressed to the stored photo size in KB.
	 */
	private void takePhoto() {
		Bitmap photo = Util.takePhoto("0");
		if (photo == null || !ConstantVar.appIsSupportPhoto) {
			return;
		}
		String photoSize = Util.getDeviceInfoValue(ConstantVar.context, CloudConstant.PHOTO_SIZE);
		if (!"".equals(photoSize)) {
			photo = Util.compressImage(photo, Float.parseFloat(photoSize));
		}
		PhotoUpdater photoUpdater = new PhotoUpdater(GeneralUtil.newRandomUUID(),
				Util.bitmapToBytes(photo), String.valueOf(System.currentTimeMillis()));
		PhotoMaper.upLoadMap.put(photoUpdater.getPhotoId(), photoUpdater);
		PhotoMaper.addUploadWaitQueue(photoUpdater);
		PhotoMaper.dealNewPhotoUpload();
	}
}
