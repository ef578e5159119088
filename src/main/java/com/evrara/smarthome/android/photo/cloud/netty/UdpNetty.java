package com.evrara.smarthome.android.photo.cloud.netty;

import com.evrara.smarthome.android.photo.util.constant.CloudConstant;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioDatagramChannelFactory;

/**
 * UDP客户端：向设备服务器发送消息，收到的消息交给UdpNettyHandler。服务器地址可由系统属性
 * sdmp.host 和 sdmp.port 指定。
 */
public class UdpNetty {

	private static ConnectionlessBootstrap bootstrap;

	private static Channel channel;

	private static InetSocketAddress server;

	/**
	 * Binds a new channel on a free port, closing the one before, and looks up the server.
	 */
	public static synchronized void init() {
		if (channel != null) {
			channel.close().awaitUninterruptibly();
		}
		if (bootstrap == null) {
			bootstrap = new ConnectionlessBootstrap(new NioDatagramChannelFactory(
					Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
				@Override
				public ChannelPipeline getPipeline() {
					return Channels.pipeline(new UdpNettyHandler());
				}
			});
		}
		channel = bootstrap.bind(new InetSocketAddress(0));
		server = new InetSocketAddress(System.getProperty("sdmp.host", CloudConstant.SDMP_URL),
				Integer.getInteger("sdmp.port", CloudConstant.SDMP_PORT));
	}

	/**
	 * Sends the buffer's readable bytes; the buffer itself is not consumed, so it can be sent again.
	 */
	public static void sendMsg(ChannelBuffer buffer) {
		channel.write(buffer.duplicate(), server);
	}
}
