package com.evrara.smarthome.android.photo.cloud.encoder.asn1;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * ASN.1 BER primitives on netty buffers: a type byte, a definite length, then the contents.
 * Decoding throws IOException when the data is short or malformed.
 */
public class BER {

	public static final byte INTEGER = 0x02;

	public static final byte OCTETSTRING = 0x04;

	public static final byte SEQUENCE = 0x30;

	/** Holds the type byte that a decode read. */
	public static class MutableByte {
		private byte value;

		public byte getValue() {
			return value;
		}

		public void setValue(byte value) {
			this.value = value;
		}
	}

	/**
	 * Reads a type byte into type and returns the length that follows it.
	 */
	public static int decodeHeader(ChannelBuffer is, MutableByte type) throws IOException {
		type.setValue(readByte(is));
		int length = readByte(is) & 0xff;
		if ((length & 0x80) != 0) {
			int lengthBytes = length & 0x7f;
			if (lengthBytes == 0 || lengthBytes > 3) {
				throw new IOException("Unsupported BER length of " + lengthBytes + " bytes");
			}
			length = 0;
			for (int i = 0; i < lengthBytes; i++) {
				length = (length << 8) | (readByte(is) & 0xff);
			}
		}
		if (length > is.readableBytes()) {
			throw new IOException("BER length " + length + " exceeds the " + is.readableBytes()
					+ " bytes left");
		}
		return length;
	}

	public static void encodeHeader(ChannelBuffer os, byte type, int length) {
		os.writeByte(type);
		int lengthBytes = getBERLengthOfLength(length) - 1;
		if (lengthBytes > 0) {
			os.writeByte(0x80 | lengthBytes);
		}
		for (int i = (lengthBytes == 0 ? 1 : lengthBytes) - 1; i >= 0; i--) {
			os.writeByte(length >> (8 * i));
		}
	}

	/** Bytes that the length itself takes. */
	public static int getBERLengthOfLength(int length) {
		if (length < 0x80) {
			return 1;
		}
		return length < 0x100 ? 2 : (length < 0x10000 ? 3 : 4);
	}

	/** Bytes of a whole element whose contents take length bytes. */
	public static int getBERLength(int length) {
		return 1 + getBERLengthOfLength(length) + length;
	}

	/** Reads a header of the expected type and returns its length. */
	public static int decodeHeader(ChannelBuffer is, byte expectedType) throws IOException {
		MutableByte type = new MutableByte();
		int length = decodeHeader(is, type);
		if (type.getValue() != expectedType) {
			throw new IOException("Wrong BER type " + type.getValue() + ", expected " + expectedType);
		}
		return length;
	}

	/** Contents bytes of a two's complement integer in the fewest bytes. */
	public static int getIntegerLength(int value) {
		int length = 4;
		while (length > 1 && (value >> (8 * length - 9)) == (value >> 31)) {
			length--;
		}
		return length;
	}

	public static void encodeInteger(ChannelBuffer os, int value) {
		int length = getIntegerLength(value);
		encodeHeader(os, INTEGER, length);
		for (int i = length - 1; i >= 0; i--) {
			os.writeByte(value >> (8 * i));
		}
	}

	public static int decodeInteger(ChannelBuffer is) throws IOException {
		int length = decodeHeader(is, INTEGER);
		if (length < 1 || length > 4) {
			throw new IOException("Wrong BER integer length " + length);
		}
		int value = is.readByte();
		for (int i = 1; i < length; i++) {
			value = (value << 8) | (is.readByte() & 0xff);
		}
		return value;
	}

	public static void encodeString(ChannelBuffer os, byte[] value) {
		encodeHeader(os, OCTETSTRING, value.length);
		os.writeBytes(value);
	}

	public static byte[] decodeString(ChannelBuffer is) throws IOException {
		byte[] value = new byte[decodeHeader(is, OCTETSTRING)];
		is.readBytes(value);
		return value;
	}

	private static byte readByte(ChannelBuffer is) throws IOException {
		if (!is.readable()) {
			throw new IOException("Unexpected end of BER data");
		}
		return is.readByte();
	}
}
