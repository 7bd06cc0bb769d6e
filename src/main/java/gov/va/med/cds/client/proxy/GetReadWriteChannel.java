/*
 * Exposes a connected SocketChannel's socket streams as blocking byte channels. The proxies ask it
 * for one write channel and one read channel for each connection.
 */
package gov.va.med.cds.client.proxy;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public class GetReadWriteChannel {
	public ReadableByteChannel getReadChannel(SocketChannel socketChannel)
			throws IOException {
		// Reads go through the socket's input stream, so the socket's read timeout applies to
		// them.
		return Channels.newChannel(socketChannel.socket().getInputStream());
	}

	public WritableByteChannel getWriteChannel(SocketChannel socketChannel)
			throws IOException {
		return Channels.newChannel(socketChannel.socket().getOutputStream());
	}
}
