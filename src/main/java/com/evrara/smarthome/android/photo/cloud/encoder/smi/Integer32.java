package com.evrara.smarthome.android.photo.cloud.encoder.smi;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * A BER INTEGER of 32 bits.
 */
public class Integer32 extends Variable {

	private int value;

	public Integer32(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int toInt() {
		return value;
	}

	@Override
	public int getBERLength() {
		return BER.getBERLength(BER.getIntegerLength(value));
	}

	@Override
	public void encodeBER(ChannelBuffer os) {
		BER.encodeInteger(os, value);
	}

	@Override
	public void decodeBER(ChannelBuffer is) throws IOException {
		value = BER.decodeInteger(is);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
