package com.evrara.smarthome.android.photo.cloud.task;

import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.OctetString;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.cloud.model.PhotoUpdater;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;

import java.util.Vector;

/**
 * Uploads one photo: a notice, then on the server's agreement the pieces one at a time, each
 * after the previous one is received, then the over message, whose answer frees the queue.
 */
public class ImageUploadTask implements Runnable {

	private PhotoUpdater photoUpdater;

	public ImageUploadTask(PhotoUpdater photoUpdater) {
		this.photoUpdater = photoUpdater;
	}

	@Override
	public void run() {
		Vector<VarBind> binds = new Vector<VarBind>();
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_ID, new OctetString(photoUpdater.getPhotoId())));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_SIZE, new Integer32(photoUpdater.getData().length)));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_SPLIT_NUM, new Integer32(photoUpdater.getSplitNum())));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_TIME, new OctetString(photoUpdater.getTime())));
		send(photoUpdater, SdmpConstants.SDMP_TRAP_PHOTO_NOTICE, binds);
	}

	/**
	 * Handles the server's answer to an upload message. An answer that is not awaited, such as a
	 * repeated one, is ignored.
	 */
	public static void dealResponse(PDU pdu) {
		String photoId = pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_ID);
		int msgId = pdu.getMsgID().getValue();
		PhotoUpdater photoUpdater = photoId == null ? null : PhotoMaper.upLoadMap.get(photoId);
		if (photoUpdater == null || PhotoMaper.isResponseHasDealed(photoId, msgId)) {
			return;
		}
		PhotoMaper.removeResponseMap(photoId, msgId);
		switch (pdu.getActionType().getValue()) {
			case SdmpConstants.SDMP_RESPONSE_PHOTO_NOTICE:
				if (SdmpConstants.CLOUD_AGREE_RECEIVE.equals(
						pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_NOTICE_STATUS))) {
					sendPiece(photoUpdater, 0);
				} else {
					finish(photoUpdater);
				}
				break;
			case SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED:
				int next = photoUpdater.getCurrentIndex() + 1;
				if (next < photoUpdater.getSplitNum()) {
					sendPiece(photoUpdater, next);
				} else {
					Vector<VarBind> binds = new Vector<VarBind>();
					binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_ID, new OctetString(photoId)));
					send(photoUpdater, SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD_OVER, binds);
				}
				break;
			case SdmpConstants.SDMP_RESPONSE_PHOTO_RECEIVED_OVER:
				finish(photoUpdater);
				break;
		}
	}

	private static void sendPiece(PhotoUpdater photoUpdater, int index) {
		photoUpdater.setCurrentIndex(index);
		Vector<VarBind> binds = new Vector<VarBind>();
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_ID, new OctetString(photoUpdater.getPhotoId())));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_CURRENT_INDEX, new Integer32(index)));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_INDEX_CONTENT, new OctetString(photoUpdater.getPiece(index))));
		send(photoUpdater, SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD, binds);
	}

	/** Registers the answer that is awaited before sending, so a quick answer is not missed. */
	private static void send(PhotoUpdater photoUpdater, int actionType, Vector<VarBind> binds) {
		SDMPv1 sdmpData = MessageSend.getSdmpData(SdmpConstants.REQUESTID_TRAP, actionType, binds);
		PhotoMaper.addResponseMap(photoUpdater.getPhotoId(), sdmpData.getMsgData().getMsgID().getValue());
		PhotoMaper.addResendMap(sdmpData, CloudConstant.PHOTO_RESEND_NUM,
				CloudConstant.PHOTO_RESEND_INTERVAL, false, true);
		MessageSend.sendMessage(sdmpData, 1);
	}

	private static void finish(PhotoUpdater photoUpdater) {
		PhotoMaper.upLoadMap.remove(photoUpdater.getPhotoId());
		PhotoMaper.setUpload(false);
	}
}
