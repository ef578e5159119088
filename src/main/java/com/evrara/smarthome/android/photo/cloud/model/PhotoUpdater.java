package com.evrara.smarthome.android.photo.cloud.model;

import com.evrara.smarthome.android.photo.util.constant.CloudConstant;

import java.util.Arrays;

/**
 * A photo to upload: its JPEG bytes, sent in pieces of CloudConstant.SPLIT_SIZE bytes.
 */
public class PhotoUpdater {

	private String photoId;

	private byte[] data;

	private String time;

	/** The piece sent last. */
	private int currentIndex = 0;

	public PhotoUpdater(String photoId, byte[] data, String time) {
		this.photoId = photoId;
		this.data = data;
		this.time = time;
	}

	public String getPhotoId() {
		return photoId;
	}

	public byte[] getData() {
		return data;
	}

	public String getTime() {
		return time;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getSplitNum() {
		return (data.length + CloudConstant.SPLIT_SIZE - 1) / CloudConstant.SPLIT_SIZE;
	}

	public byte[] getPiece(int index) {
		int from = index * CloudConstant.SPLIT_SIZE;
		return Arrays.copyOfRange(data, from, Math.min(from + CloudConstant.SPLIT_SIZE, data.length));
	}
}
