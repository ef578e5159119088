/*
 * Tests photo commands from CloudStandIn against an active device. A take-photo command uploads
 * the current camera frame byte for byte. Two photos upload one after the other despite a lost
 * piece and repeated answers. A photo-setting command switches the torch, stores the photo size
 * and acts once per message id. Frames are fed to the camera, the expected JPEG is made with the
 * app's own Util methods, and results are read from what the cloud received.
 */
package com.evrara.smarthome.android.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.util.Util;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;

import java.util.Vector;

import org.junit.Test;

import standin.CloudStandIn;
import standin.RunApp;

public class PhotoTest extends AppTestBase {

	private CloudStandIn.Device device;
	private MainActivity main;

	/**
	 * Commands are sent only once the device is active and has sent a status trap.
	 */
	private void activeCamera() throws Exception {
		device = registered();
		main = main();
		RunApp.createSurface(main);
		await(() -> CloudConstant.isActive && CloudLinkTest.reports(device, true, null) > 0);
	}

	/** The camera delivers a frame; returns the JPEG that the app makes of it. */
	private byte[] frame(int shade) {
		// takePhoto and bitmapToBytes make the same bytes that the upload should carry for this
		// frame.
		RunApp.previewFrame(main.getCamera(), shade);
		return Util.bitmapToBytes(Util.takePhoto("0"));
	}

	private int command(int action, int msgId, VarBind... binds) throws Exception {
		Vector<VarBind> vector = new Vector<VarBind>();
		for (VarBind vb : binds) {
			vector.add(vb);
		}
		cloud.command(device, action, msgId, vector);
		return msgId;
	}

	/**
	 * An msgId of 0 matches any id.
	 */
	private int count(int request, int action, int msgId) {
		int n = 0;
		for (PDU pdu : device.received) {
			if (pdu.getRequestType().getValue() == request && pdu.getActionType().getValue() == action
					&& (msgId == 0 || pdu.getMsgID().getValue() == msgId)) {
				n++;
			}
		}
		return n;
	}

	private int notices() {
		return count(SdmpConstants.REQUESTID_TRAP, SdmpConstants.SDMP_TRAP_PHOTO_NOTICE, 0);
	}

	@Test
	public void takePhotoCommandUploadsTheFrameByteForByte() throws Exception {
		activeCamera();
		byte[] jpeg = frame(0);
		// The photo is larger than two SPLIT_SIZE, so the upload needs at least three pieces.
		assertTrue(jpeg.length > 2 * CloudConstant.SPLIT_SIZE);
		int msgId = command(SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, cloud.nextMsgId());
		await(() -> device.photos.size() == 1);
		assertArrayEquals(jpeg, device.photos.get(0));
		assertEquals(1, count(SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, msgId));

		// With photo support off, the command is still answered, but the half-second wait shows
		// that no second photo notice follows.
		ConstantVar.appIsSupportPhoto = false;
		int unsupported = command(SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, cloud.nextMsgId());
		await(() -> count(SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, unsupported) == 1);
		Thread.sleep(500);
		assertEquals(1, notices());
	}

	@Test
	public void twoPhotosUploadInTurnThroughALostPieceAndRepeatedAnswers() throws Exception {
		activeCamera();
		// One photo-upload trap is dropped and the cloud repeats its answers, yet both photos must
		// still arrive whole and in order.
		cloud.lostTraps.put(SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD, 1);
		cloud.repeatAnswers = true;
		byte[] first = frame(0);
		command(SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, cloud.nextMsgId());
		await(() -> notices() == 1);
		byte[] second = frame(100);
		command(SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, cloud.nextMsgId());
		await(() -> device.photos.size() == 2);
		assertArrayEquals(first, device.photos.get(0));
		assertArrayEquals(second, device.photos.get(1));
		assertEquals(0, (int) cloud.lostTraps.get(SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD));
		// firstOver is the first upload-over trap and secondNotice the last notice, so the check
		// shows the second photo was announced only after the first upload finished.
		int firstOver = -1;
		int secondNotice = -1;
		for (int i = 0; i < device.received.size(); i++) {
			int action = device.received.get(i).getActionType().getValue();
			if (action == SdmpConstants.SDMP_TRAP_PHOTO_UPLOAD_OVER && firstOver < 0) {
				firstOver = i;
			} else if (action == SdmpConstants.SDMP_TRAP_PHOTO_NOTICE) {
				secondNotice = i;
			}
		}
		assertTrue(firstOver < secondNotice);
	}

	@Test
	public void photoSettingSwitchesTheTorchStoresTheSizeAndRunsOncePerMsgId() throws Exception {
		activeCamera();
		int msgId = command(SdmpConstants.SDMP_COMMAND_PHOTO_SETTING, cloud.nextMsgId(),
				new VarBind(SdmpConstants.DATA_TYPE_LIGHT_SWITCH, new Integer32(1)),
				new VarBind(SdmpConstants.DATA_TYPE_PHOTO_SIZE, new Integer32(20)));
		await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(main.getCamera().getParameters().getFlashMode()));
		// The size is stored as text in userInfo under PHOTO_SIZE.
		await(() -> "20".equals(userInfo().getString(CloudConstant.PHOTO_SIZE, "")));
		// A trap sent now reports the light switch as "1".
		MessageSend.sendTrapData();
		await(() -> device.received.stream().anyMatch(pdu -> "1".equals(pdu.getValue(SdmpConstants.DATA_TYPE_LIGHT_SWITCH))));

		// The same msgId with the light off is answered again but not applied, so the torch stays
		// on.
		command(SdmpConstants.SDMP_COMMAND_PHOTO_SETTING, msgId, new VarBind(SdmpConstants.DATA_TYPE_LIGHT_SWITCH, new Integer32(0)));
		await(() -> count(SdmpConstants.REQUESTID_RESPONSE, SdmpConstants.SDMP_COMMAND_PHOTO_SETTING, msgId) == 2);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.getCamera().getParameters().getFlashMode());

		RunApp.previewFrame(main.getCamera(), 0);
		// The stored size 20 applies to the next photo, which must match compressImage with that
		// size.
		byte[] compressed = Util.bitmapToBytes(Util.compressImage(Util.takePhoto("0"), 20));
		command(SdmpConstants.SDMP_COMMAND_TAKE_PHOTO, cloud.nextMsgId());
		await(() -> device.photos.size() == 1);
		assertArrayEquals(compressed, device.photos.get(0));
	}
}
