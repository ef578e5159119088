package com.evrara.smarthome.android.photo.cloud.entity.sdmp;

import com.evrara.smarthome.android.photo.cloud.encoder.asn1.BER;
import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;

import java.io.IOException;
import java.util.Vector;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * The message body: SEQUENCE { INTEGER msgID, INTEGER requestType, INTEGER actionType,
 * SEQUENCE OF VarBind }. requestType is one of SdmpConstants' REQUESTID_* values.
 */
public class PDU {

	private Integer32 msgID = new Integer32(0);

	private Integer32 requestType = new Integer32(0);

	private Integer32 actionType = new Integer32(0);

	private Vector<VarBind> variableBindings = new Vector<VarBind>();

	public Integer32 getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = new Integer32(msgID);
	}

	public Integer32 getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = new Integer32(requestType);
	}

	public Integer32 getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = new Integer32(actionType);
	}

	public Vector<VarBind> getVariableBindings() {
		return variableBindings;
	}

	public void setVariableBindings(Vector<VarBind> variableBindings) {
		this.variableBindings = variableBindings;
	}

	/** The value of the first bind with this data type as text, or null if there is none. */
	public String getValue(int dataType) {
		for (VarBind vb : variableBindings) {
			if (vb.getId() == dataType) {
				return vb.getVariable().toString();
			}
		}
		return null;
	}

	private int getBindingsLength() {
		int length = 0;
		for (VarBind vb : variableBindings) {
			length += vb.getBERLength();
		}
		return length;
	}

	private int getContentLength() {
		return msgID.getBERLength() + requestType.getBERLength() + actionType.getBERLength()
				+ BER.getBERLength(getBindingsLength());
	}

	public int getBERLength() {
		return BER.getBERLength(getContentLength());
	}

	public void encodeBER(ChannelBuffer os) {
		BER.encodeHeader(os, BER.SEQUENCE, getContentLength());
		msgID.encodeBER(os);
		requestType.encodeBER(os);
		actionType.encodeBER(os);
		BER.encodeHeader(os, BER.SEQUENCE, getBindingsLength());
		for (VarBind vb : variableBindings) {
			vb.encodeBER(os);
		}
	}

	public void decodeBER(ChannelBuffer is) throws IOException {
		BER.decodeHeader(is, BER.SEQUENCE);
		msgID.decodeBER(is);
		requestType.decodeBER(is);
		actionType.decodeBER(is);
		int end = BER.decodeHeader(is, BER.SEQUENCE) + is.readerIndex();
		variableBindings = new Vector<VarBind>();
		while (is.readerIndex() < end) {
			VarBind vb = new VarBind();
			vb.decodeBER(is);
			variableBindings.add(vb);
		}
	}
}
