package com.evrara.smarthome.android.photo.cloud.model;

import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;

/**
 * A sent message that waits for its response, and how often it may still be sent again.
 */
public class ResendObject {

	private SDMPv1 sdmpData;

	/** Resends left. */
	private int resendNum;

	/** Time between sends, ms. */
	private long intervalTime;

	/** Whether each resend takes a new msgId. */
	private boolean increaseMsgId;

	/** Whether the message belongs to a photo upload. */
	private boolean isUploadData;

	private long lastSendTime = System.currentTimeMillis();

	public ResendObject(SDMPv1 sdmpData, int resendNum, long intervalTime,
			boolean increaseMsgId, boolean isUploadData) {
		this.sdmpData = sdmpData;
		this.resendNum = resendNum;
		this.intervalTime = intervalTime;
		this.increaseMsgId = increaseMsgId;
		this.isUploadData = isUploadData;
	}

	public SDMPv1 getSdmpData() {
		return sdmpData;
	}

	public int getResendNum() {
		return resendNum;
	}

	public void setResendNum(int resendNum) {
		this.resendNum = resendNum;
	}

	public long getIntervalTime() {
		return intervalTime;
	}

	public boolean isIncreaseMsgId() {
		return increaseMsgId;
	}

	public boolean isUploadData() {
		return isUploadData;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}
}
