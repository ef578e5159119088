package com.evrara.smarthome.android.photo.cloud.entity.sdmp;

import com.evrara.smarthome.android.photo.cloud.encoder.smi.Integer32;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * A message: SEQUENCE { INTEGER msgVersion, ... }; each version decodes the rest itself.
 */
public abstract class SDMP {

	protected Integer32 msgVersion = new Integer32(0);

	public void setMsgVersion(int msgVersion) {
		this.msgVersion = new Integer32(msgVersion);
	}

	public abstract int getBERLength();

	public abstract void encodeBER(ChannelBuffer os) throws IOException;

	/** Decodes what follows the header and the version. */
	public abstract void decodeBER(ChannelBuffer is) throws IOException;
}
