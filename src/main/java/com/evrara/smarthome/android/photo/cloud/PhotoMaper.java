/*
 * Holds state that upload, reply and resend work share across threads. resendMap keeps messages to
 * retransmit keyed by message id, upLoadMap keeps per-photo data keyed by string, and responseMap
 * records photo/message id pairs. An upload is started by queueing a PhotoUpdater and then calling
 * dealNewPhotoUpload or setUpload(false). Either call submits the next queued ImageUploadTask to
 * ThreadPoolUtils when no upload is marked running.
 */
package com.evrara.smarthome.android.photo.cloud;

import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.model.PhotoUpdater;
import com.evrara.smarthome.android.photo.cloud.model.ResendObject;
import com.evrara.smarthome.android.photo.cloud.task.ImageUploadTask;
import com.evrara.smarthome.android.photo.util.http.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static state shared by the upload and resend tasks. Uploads run one at a time through
 * updaterWaitQueue and the isUpload flag.
 */
public class PhotoMaper {
	/**
	 * 重发对象缓存Map，key:消息id value:ResendObject
	 */
	public static Map<Integer, ResendObject> resendMap = new ConcurrentHashMap<Integer, ResendObject>();

	/**
	 * 图片上传前缓存信息
	 */
	public static Map<String, PhotoUpdater> upLoadMap = new ConcurrentHashMap<String, PhotoUpdater>();

	/**
	 * key为图片id+"/"+msgId value为空字符串 作用是避免同一张图片的回复消息被重复处理。
	 */
	public static Map<String, String> responseMap = new ConcurrentHashMap<String, String>();

	/**
	 * 正在上传等待的队列
	 */
	public static List<PhotoUpdater> updaterWaitQueue = new ArrayList<PhotoUpdater>();

	/**
	 * 正在上传图片的标志
	 */
	public static boolean isUpload = false;

	/**
	 * Queueing alone starts nothing; dealNewPhotoUpload must follow. The ArrayList is touched only
	 * under the class lock, here and in dealNewPhotoUpload.
	 */
	public synchronized static void addUploadWaitQueue(PhotoUpdater photoUpdater) {
		updaterWaitQueue.add(photoUpdater);
	}

	public static boolean isUpload() {
		return isUpload;
	}

	/**
	 * Not synchronized, and it always calls dealNewPhotoUpload. setUpload(true) starts nothing,
	 * while setUpload(false) starts the next queued photo if there is one.
	 */
	public static void setUpload(boolean isUpload) {
		PhotoMaper.isUpload = isUpload;
		// 处理完一个新的图片任务后开启下一个图片的上传
		dealNewPhotoUpload();
	}

	public synchronized static void dealNewPhotoUpload() {
		// First in, first out: index 0 is taken.
		if (!isUpload && updaterWaitQueue.size() > 0) {
			PhotoUpdater photoUpdater = updaterWaitQueue.get(0);
			updaterWaitQueue.remove(0);
			// The flag is set before the task is submitted, so a second call returns without
			// starting another upload.
			isUpload = true;
			ImageUploadTask imageUploadTask = new ImageUploadTask(photoUpdater);
			ThreadPoolUtils.execute(imageUploadTask);
		}

	}

	public static void addResponseMap(String photoId, int msgId) {
		responseMap.put(responseKey(photoId, msgId), "");
	}

	public static void removeResponseMap(String photoId, int msgId) {
		responseMap.remove(responseKey(photoId, msgId));
	}

	/**
	 * Returns false while the pair is in responseMap, and true when it was removed or never added.
	 */
	public synchronized static boolean isResponseHasDealed(String photoId,
			int msgId) {
		if (responseMap.containsKey(responseKey(photoId, msgId))) {
			return false;
		} else {
			return true;
		}
	}

	/** photoId and msgId joined by a "/", for example "abc" and 12 give "abc/12". */
	private static String responseKey(String photoId, int msgId) {
		return photoId + "/" + msgId;
	}

	/**
	 * 往resend map中加入消息，需要重发的消息可以直接调用该方法加入重发列表
	 * 
	 * @param sdmpData
	 * @param resendNum
	 * @param intervalTime
	 * @param increaseMsgId
	 *            是否将消息自动+1，序号改变
	 * @param isUploadData
	 *            是否为上传数据的消息
	 */
	public static void addResendMap(SDMPv1 sdmpData, int resendNum,
			long intervalTime, boolean increaseMsgId, boolean isUploadData) {
		ResendObject resendObject = new ResendObject(sdmpData, resendNum,
				intervalTime, increaseMsgId, isUploadData);
		// Keyed by the message id, so adding a message with an id already present replaces the
		// earlier ResendObject.
		resendMap.put(sdmpData.getMsgData().getMsgID().getValue(),
				resendObject);
	}

}
