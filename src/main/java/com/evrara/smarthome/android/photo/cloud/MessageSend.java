/*
 * Builds and sends outgoing SDMP messages over UDP through UdpNetty. Device id and key are held
 * statically and loaded from the "userInfo" preferences when either is null. Every message gets
 * its id from a static counter that is saved each time it reaches a multiple of 10000. After a
 * restart, initMsgId must run before any id is issued, and ConstantVar.context must already be
 * set.
 */
package com.evrara.smarthome.android.photo.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.cloud.netty.UdpNetty;
import com.evrara.smarthome.android.photo.util.Util;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.util.Vector;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * 消息发送相关
 * 
 * 
 */
public class MessageSend {

	private static final String LOGTAG = LogUtil.makeLogTag(MessageSend.class);
	/**
	 * 设备id
	 */
	private static String deviceId = null;
	/**
	 * 设备key
	 */
	private static String deviceKey = null;

	/**
	 * 发送数据时的消息id
	 */
	public static int messageId = 0;

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		MessageSend.deviceId = deviceId;
	}

	public static String getDeviceKey() {
		return deviceKey;
	}

	public static void setDeviceKey(String deviceKey) {
		MessageSend.deviceKey = deviceKey;
	}

	/**
	 * 
	 * 获取sdmpData，每次调用都会分配新的消息id
	 * 
	 * @param requestType
	 *            请求类型
	 * @param actionType
	 *            动作类型
	 * @param varBinds
	 *            消息数据
	 */
	public static SDMPv1 getSdmpData(int requestType, int actionType,
			Vector<VarBind> varBinds) {

		// Missing preferences give "" for both values. Those are cached, and since "" is not null
		// they are not reloaded on later calls.
		if (deviceId == null || deviceKey == null) {
			SharedPreferences userInfo = ConstantVar.context
					.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			deviceId = userInfo.getString("deviceId", "");
			deviceKey = userInfo.getString("deviceKey", "");
		}

		// Each call uses up a fresh message id, even if the message is never sent.
		return MessageCoder.getSdmpData(varBinds, requestType,
				actionType, getMsgId(), deviceId, deviceKey);
	}

	/**
	 * 发送trap消息（闪光灯状态及拍照支持状态）
	 */
	public static void sendTrapData() {
		// Nothing is sent unless CloudConstant.isActive is set.
		if (CloudConstant.isActive) {
			Vector<VarBind> binds = new Vector<VarBind>();
			// Three bindings are sent: device status 1, then flashlight 1 or 0, then photo support
			// 1 or 0.
			binds.add(new VarBind(SdmpConstants.DATA_TYPE_DEVICE_STATUS, new Integer32(1)));
			int lightStatus = Util.checkFlashlightWorking() ? 1 : 0;
			binds.add(new VarBind(SdmpConstants.DATA_TYPE_LIGHT_SWITCH, new Integer32(lightStatus)));
			int supportPhotoState = ConstantVar.appIsSupportPhoto ? 1 : 0;

			binds.add(new VarBind(SdmpConstants.DATA_TYPE_SUPPORT_PHOTO, new Integer32(supportPhotoState)));
			SDMPv1 sdmpData = MessageSend.getSdmpData(SdmpConstants.REQUESTID_REPORT, 0,
					binds);
			MessageSend.sendMessage(sdmpData, CloudConstant.sendNumTwo);
		}
	}

	/**
	 * 发送消息操作
	 * 
	 * @param sdmpData
	 * @param sendNum
	 *            该消息需要发送个数
	 */
	public static void sendMessage(SDMPv1 sdmpData, int sendNum) {
		// The message is encoded once and the same buffer is passed to UdpNetty sendNum times; a
		// sendNum of zero or less sends nothing.
		ChannelBuffer buffer = MessageCoder.encryptMessage(sdmpData);
		Log.d(LOGTAG, "msgId:" + sdmpData.getMsgData().getMsgID() + "request:"
				+ sdmpData.getMsgData().getRequestType().getValue()
				+ "actiontype:"
				+ sdmpData.getMsgData().getActionType().getValue());
		for (int i = 0; i < sendNum; i++) {
			UdpNetty.sendMsg(buffer);
		}
	}

	/**
	 * 获取新的消息id
	 * 
	 * @return
	 */
	public synchronized static int getMsgId() {
		// Synchronized on the class, so concurrent callers never receive the same id. Example:
		// from 9999 the next call returns 10000 and saves it, while ids 10001 to 19999 are not
		// saved.
		messageId++;
		if (messageId % 10000 == 0) {
			saveMsgId();
		}
		return messageId;
	}

	/**
	 * 保存msgid，需要保证程序被杀死后，msgid值能够正确恢复
	 */
	public static void saveMsgId() {
		SharedPreferences userInfo = ConstantVar.context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putInt("msgId", messageId);
		// commit writes synchronously, so the value is stored before getMsgId returns its id.
		editor.commit();
	}

	/**
	 * 恢复msgId
	 */
	public static void initMsgId() {
		SharedPreferences userInfo = ConstantVar.context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		// Skips 10000 past the last saved value. Example: saved 20000 becomes 30000, and the first
		// id issued is 30001. Ids up to 29999 may have been used before a kill, and those are
		// never reissued.
		messageId = userInfo.getInt("msgId", 0) + 10000;
		saveMsgId();
	}

}
