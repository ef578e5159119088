package com.evrara.smarthome.android.photo.cloud.encoder.smi;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * A value that a VarBind carries.
 */
public abstract class Variable {

	public abstract int getBERLength();

	public abstract void encodeBER(ChannelBuffer os);

	public abstract void decodeBER(ChannelBuffer is) throws IOException;
}
