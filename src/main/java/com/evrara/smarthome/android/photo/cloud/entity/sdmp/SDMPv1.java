package com.evrara.smarthome.android.photo.cloud.entity.sdmp;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;
import com.evrara.smarthome.android.photo.util.codeengine.AESUtil;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Version 1: SEQUENCE { INTEGER msgVersion, OCTET STRING msgAuthoritativeEngineID (the deviceId),
 * OCTET STRING the PDU encrypted by AESUtil with the key }.
 */
public class SDMPv1 extends SDMP {

	private byte[] msgAuthoritativeEngineID = new byte[0];

	private byte[] key;

	private PDU msgData = new PDU();

	public SDMPv1() {
	}

	public SDMPv1(int msgVersion) {
		setMsgVersion(msgVersion);
	}

	public byte[] getMsgAuthoritativeEngineID() {
		return msgAuthoritativeEngineID;
	}

	public void setMsgAuthoritativeEngineID(byte[] msgAuthoritativeEngineID) {
		this.msgAuthoritativeEngineID = msgAuthoritativeEngineID;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public PDU getMsgData() {
		return msgData;
	}

	public void setMsgData(PDU msgData) {
		this.msgData = msgData;
	}

	private byte[] getEncryptedData() throws IOException {
		ChannelBuffer plain = ChannelBuffers.buffer(msgData.getBERLength());
		msgData.encodeBER(plain);
		byte[] encrypted = AESUtil.encrypt(plain.array(), key);
		if (encrypted == null) {
			throw new IOException("Encryption failed");
		}
		return encrypted;
	}

	private int getContentLength(int encryptedLength) {
		return msgVersion.getBERLength() + BER.getBERLength(msgAuthoritativeEngineID.length)
				+ BER.getBERLength(encryptedLength);
	}

	@Override
	public int getBERLength() {
		// AES pads the PDU up to the next whole block of 16 bytes.
		int encryptedLength = (msgData.getBERLength() / 16 + 1) * 16;
		return BER.getBERLength(getContentLength(encryptedLength));
	}

	@Override
	public void encodeBER(ChannelBuffer os) throws IOException {
		byte[] encrypted = getEncryptedData();
		BER.encodeHeader(os, BER.SEQUENCE, getContentLength(encrypted.length));
		msgVersion.encodeBER(os);
		BER.encodeString(os, msgAuthoritativeEngineID);
		BER.encodeString(os, encrypted);
	}

	@Override
	public void decodeBER(ChannelBuffer is) throws IOException {
		msgAuthoritativeEngineID = BER.decodeString(is);
		byte[] plain = AESUtil.decrypt(BER.decodeString(is), key);
		if (plain == null) {
			throw new IOException("Decryption failed");
		}
		msgData.decodeBER(ChannelBuffers.wrappedBuffer(plain));
	}
}
