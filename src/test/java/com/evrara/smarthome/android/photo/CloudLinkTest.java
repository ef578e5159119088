/*
 * Tests the device's link to CloudStandIn: activation starting heartbeats and status traps,
 * resending an unanswered activation, a round trip of an SDMP message through MessageCoder, and
 * message ids continuing after a restart. Tests either run the app and wait on what the cloud
 * received, or call the cloud classes directly.
 */
package com.evrara.smarthome.android.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrara.smarthome.android.photo.cloud.MessageCoder;
import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.cloud.StartService;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.OctetString;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.PDU;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.SDMPv1;
import com.evrara.smarthome.android.photo.cloud.entity.sdmp.VarBind;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.constant.SdmpConstants;

import java.util.Vector;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;

import standin.CloudStandIn;

public class CloudLinkTest extends AppTestBase {

	/** Reports the cloud got: status traps, which carry photo support, or heartbeats. */
	static long reports(CloudStandIn.Device device, boolean status, String supportPhoto) {
		// A report counts as a status trap when it carries DATA_TYPE_SUPPORT_PHOTO, and a null
		// supportPhoto matches any value.
		return device.received.stream().filter(pdu -> pdu.getRequestType().getValue() == SdmpConstants.REQUESTID_REPORT
				&& status == (pdu.getValue(SdmpConstants.DATA_TYPE_SUPPORT_PHOTO) != null)
				&& (supportPhoto == null || supportPhoto.equals(pdu.getValue(SdmpConstants.DATA_TYPE_SUPPORT_PHOTO))))
				.count();
	}

	@Test
	public void activationStartsHeartbeatsAndStatusTrapsFollowTheMainScreen() throws Exception {
		CloudStandIn.Device device = registered();
		MainActivity main = main();
		await(() -> CloudConstant.isActive);
		await(() -> reports(device, false, null) > 0 && reports(device, true, "1") > 0);
		// An empty resendMap means nothing is left waiting for an answer.
		await(() -> PhotoMaper.resendMap.isEmpty());

		// Stopping the main screen reports "0", and resuming reports "1" again, hence more than
		// one such report.
		main.onStop();
		await(() -> reports(device, true, "0") > 0);
		main.onResume();
		await(() -> reports(device, true, "1") > 1);
	}

	@Test
	public void unansweredActivationIsSentAgainWithANewIdThenDropped() throws Exception {
		registered();
		// The cloud drops the next two traps keyed 0. A retry takes a new, higher id, and after
		// both losses the entry leaves resendMap without activation.
		cloud.lostTraps.put(0, 2);
		// The context is set before initMsgId, which reads the saved id through it.
		ConstantVar.context = app;
		MessageSend.initMsgId();
		StartService.initDeviceService(app);
		await(() -> PhotoMaper.resendMap.size() == 1);
		int first = PhotoMaper.resendMap.keySet().iterator().next();
		await(() -> cloud.lostTraps.get(0) == 0);
		assertTrue(PhotoMaper.resendMap.keySet().iterator().next() > first);
		await(() -> PhotoMaper.resendMap.isEmpty());
		assertFalse(CloudConstant.isActive);
	}

	@Test
	public void messageWithBothKindsOfBindSurvivesEncodeAndParse() {
		// The array holds 600 bytes cycling through all 256 values, which is too long for a
		// one-byte BER length (over 127).
		byte[] content = new byte[600];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		Vector<VarBind> binds = new Vector<VarBind>();
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_SIZE, new Integer32(-70000)));
		binds.add(new VarBind(SdmpConstants.DATA_TYPE_PHOTO_INDEX_CONTENT, new OctetString(content)));
		// The call sets request type 2, action 31, msg id 128, the engine id and the key, and all
		// but the key are read back below.
		SDMPv1 sent = MessageCoder.getSdmpData(binds, 2, 31, 128, "DEV1", "0123456789abcdef");
		ChannelBuffer wire = MessageCoder.encryptMessage(sent);
		assertEquals(sent.getBERLength(), wire.readableBytes());

		// duplicate() leaves wire's reader index untouched for the second parse.
		SDMPv1 got = (SDMPv1) MessageCoder.parseCmessage(wire.duplicate(), "0123456789abcdef");
		PDU pdu = got.getMsgData();
		assertEquals("DEV1", new String(got.getMsgAuthoritativeEngineID()));
		assertEquals(128, pdu.getMsgID().getValue());
		assertEquals(2, pdu.getRequestType().getValue());
		assertEquals(31, pdu.getActionType().getValue());
		assertEquals("-70000", pdu.getValue(SdmpConstants.DATA_TYPE_PHOTO_SIZE));
		assertArrayEquals(content, ((OctetString) pdu.getVariableBindings().get(1).getVariable()).getValue());

		// Parsing with another key gives null.
		assertNull(MessageCoder.parseCmessage(wire.duplicate(), "fedcba9876543210"));
		// With only the first five bytes, whether as a slice or copied into a 64-byte buffer,
		// getMsgVersion gives -1.
		assertEquals(-1, MessageCoder.getMsgVersion(wire.slice(0, 5)));
		ChannelBuffer part = ChannelBuffers.buffer(64);
		part.writeBytes(wire, 0, 5);
		assertEquals(-1, MessageCoder.getMsgVersion(part));
	}

	@Test
	public void msgIdAfterARestartContinuesPastTheSavedOne() {
		ConstantVar.context = app;
		MessageSend.initMsgId();
		int last = 0;
		for (int i = 0; i < 15000; i++) {
			last = MessageSend.getMsgId();
		}
		// Zeroing the in-memory id acts as a restart, and initMsgId must then start above the
		// 15000th id taken.
		MessageSend.messageId = 0;
		MessageSend.initMsgId();
		assertTrue(MessageSend.getMsgId() > last);
	}
}
