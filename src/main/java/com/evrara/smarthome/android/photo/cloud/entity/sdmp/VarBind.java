package com.evrara.smarthome.android.photo.cloud.entity.sdmp;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.OctetString;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Variable;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * One data item: SEQUENCE { INTEGER id, INTEGER or OCTET STRING value }. The id is one of
 * SdmpConstants' DATA_TYPE_* values.
 */
public class VarBind {

	private int id;

	private Variable variable;

	public VarBind() {
	}

	public VarBind(int id, Variable variable) {
		this.id = id;
		this.variable = variable;
	}

	public int getId() {
		return id;
	}

	public Variable getVariable() {
		return variable;
	}

	private int getContentLength() {
		return BER.getBERLength(BER.getIntegerLength(id)) + variable.getBERLength();
	}

	public int getBERLength() {
		return BER.getBERLength(getContentLength());
	}

	public void encodeBER(ChannelBuffer os) {
		BER.encodeHeader(os, BER.SEQUENCE, getContentLength());
		BER.encodeInteger(os, id);
		variable.encodeBER(os);
	}

	public void decodeBER(ChannelBuffer is) throws IOException {
		BER.decodeHeader(is, BER.SEQUENCE);
		id = BER.decodeInteger(is);
		if (is.readable() && is.getByte(is.readerIndex()) == BER.INTEGER) {
			variable = new Integer32(0);
		} else {
			variable = new OctetString(new byte[0]);
		}
		variable.decodeBER(is);
	}
}
