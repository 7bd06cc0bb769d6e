package gov.va.med.cds.client.proxy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Opens a blocking SocketChannel to host:port. Reads through the socket's stream time out after
 * the read timeout with SocketTimeoutException.
 */
public class BlockingConnectionFactory implements IBlockingConnectionFactory {
	/**
	 * Read timeout in milliseconds; 0 waits for ever.
	 */
	private int readTimeout = 10000;

	/**
	 * A failure to connect is thrown as UncheckedIOException.
	 */
	public SocketChannel getConnection(String host, int port) {
		try {
			SocketChannel socketChannel = SocketChannel.open(new InetSocketAddress(host, port));
			socketChannel.socket().setSoTimeout(readTimeout);
			return socketChannel;
		} catch (IOException e) {
			throw new UncheckedIOException("Could not connect to " + host + ":" + port, e);
		}
	}

	public void setReadTimeout(int aReadTimeout) {
		readTimeout = aReadTimeout;
	}
}
