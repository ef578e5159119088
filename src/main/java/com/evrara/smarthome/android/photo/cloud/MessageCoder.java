/*
 * Converts between SDMP messages and Netty ChannelBuffers. Decoding first reads past the version
 * header with getMsgVersion, then lets an SDMPv1 holding the key decode the rest. Encoding builds
 * an SDMPv1 whose PDU carries the message id, request type, action type and variable bindings. It
 * sets the device key and writes the BER form into a buffer sized by getBERLength. getSdmpData and
 * encryptMessage share the class lock.
 */
package com.evrara.smarthome.android.photo.cloud;

import android.util.Log;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMP;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.io.IOException;
import java.util.Vector;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * 对设备发送信息的解析或者编码
 * 
 * 
 */
public class MessageCoder {
	private static final String logName = LogUtil.makeLogTag(MessageCoder.class);

	/**
	 * 将接收到的数据转为 SDMP 对象
	 * 
	 * @param message
	 *            接收到的数据
	 * @param key
	 *            密钥
	 * @return 解码失败时返回 null
	 */
	public static SDMP parseCmessage(ChannelBuffer message, String key) {
		// The version read here is discarded. The call only moves the reader past the header and
		// version, and the SDMPv1 always uses CloudConstant.MSG_VERSION.
		getMsgVersion(message);
		SDMPv1 sdmpData = new SDMPv1(CloudConstant.MSG_VERSION);
		try {
			// getBytes uses the platform default charset, and a null key throws
			// NullPointerException, which this catch does not cover.
			sdmpData.setKey(key.getBytes());
			sdmpData.decodeBER(message);
		} catch (IOException e) {
			// Only IOException is turned into a null result.
			Log.e(logName, "\u89e3\u7801\u5f02\u5e38", e);
			return null;
		}
		return sdmpData;
	}

	/**
	 * 获取消息版本号，解码失败时返回-1
	 * 
	 * @param message
	 * @return
	 */
	public static int getMsgVersion(ChannelBuffer message) {
		// Stays -1 when the header or the version integer cannot be decoded.
		int msgVersion = -1;
		Integer32 msgVersionInteger = new Integer32(0);
		BER.MutableByte type = new BER.MutableByte();
		try {
			// Consumes the leading BER header so the next read starts at the version integer.
			BER.decodeHeader(message, type);
			msgVersionInteger.decodeBER(message);
			msgVersion = msgVersionInteger.toInt();
		} catch (IOException e) {
			// Moves the reader index to the end of the written data so no later read reuses the bad
			// bytes. The caller then gets -1.
			message.readerIndex(message.writerIndex());
		}
		return msgVersion;
	}

	/**
	 * 获取SDMP对象
	 * 
	 * @param vb
	 *            数据
	 * @param requestType
	 *            请求类型
	 * @param actionType
	 *            动作类型
	 * @param msgid
	 *            消息id
	 * @param deviceId
	 *            设备id
	 * @param deviceKey
	 *            密钥
	 * @return
	 */
	public static synchronized SDMPv1 getSdmpData(Vector<VarBind> vb,
			int requestType, int actionType, int msgid, String deviceId,
			String deviceKey) {
		// The msgid is taken as passed, so callers choose uniqueness, for example through
		// MessageSend.getMsgId.
		SDMPv1 sdmpData = createSDMP(vb, msgid, requestType, actionType,
				deviceId);
		sdmpData.setKey(deviceKey.getBytes());
		return sdmpData;
	}

	/**
	 * 将sdmpData转化为ChannelBuffer
	 * 
	 * @param sdmpData
	 * @return
	 */
	public static synchronized ChannelBuffer encryptMessage(SDMPv1 sdmpData) {
		try {
			// The buffer holds exactly getBERLength bytes, so an encoding that writes more fails
			// and lands in the catch below.
			ChannelBuffer buffer = ChannelBuffers.buffer(sdmpData
					.getBERLength());
			sdmpData.encodeBER(buffer);
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("\u751f\u6210\u62a5\u6587\u5931\u8d25\uff01");
		}
	}

	private static SDMPv1 createSDMP(Vector<VarBind> vb, int msgid,
			int requestType, int actionType, String deviceid) {
		SDMPv1 sdmpData = new SDMPv1();
		sdmpData.setMsgVersion(CloudConstant.MSG_VERSION);
		// The device id's bytes become the message's authoritative engine ID.
		sdmpData.setMsgAuthoritativeEngineID(deviceid.getBytes());
		PDU pdu = createPDU(vb, requestType, actionType, msgid);
		sdmpData.setMsgData(pdu);
		return sdmpData;
	}

	private static PDU createPDU(Vector<VarBind> vb, int requestType,
			int actionType, int msgID) {
		PDU pdu = new PDU();
		pdu.setMsgID(msgID);
		pdu.setRequestType(requestType);
		pdu.setActionType(actionType);
		pdu.setVariableBindings(vb);
		return pdu;
	}

}
