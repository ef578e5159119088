package com.evrara.smarthome.android.photo.cloud.encoder.smi;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * A BER OCTET STRING: text in UTF-8, or raw bytes such as a piece of a photo.
 */
public class OctetString extends Variable {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private byte[] value;

	public OctetString(byte[] value) {
		this.value = value;
	}

	public OctetString(String value) {
		this(value.getBytes(UTF_8));
	}

	public byte[] getValue() {
		return value;
	}

	@Override
	public int getBERLength() {
		return BER.getBERLength(value.length);
	}

	@Override
	public void encodeBER(ChannelBuffer os) {
		BER.encodeString(os, value);
	}

	@Override
	public void decodeBER(ChannelBuffer is) throws IOException {
		value = BER.decodeString(is);
	}

	@Override
	public String toString() {
		return new String(value, UTF_8);
	}
}
