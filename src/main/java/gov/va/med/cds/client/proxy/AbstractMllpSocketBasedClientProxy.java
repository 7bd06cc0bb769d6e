package gov.va.med.cds.client.proxy;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exception.SocketClientException;
import gov.va.med.cds.util.MllpUtil;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each call opens a connection, writes one MLLP frame, reads a reply and closes. Subclasses only
 * decide which host is used.
 */
public abstract class AbstractMllpSocketBasedClientProxy implements
		NetworkClientProxyInterface {
	private static Log logger = LogFactory
			.getLog(AbstractMllpSocketBasedClientProxy.class);

	// Socket connection factory
	IBlockingConnectionFactory blockingConnectionFactory = null;
	/**
	 * Inject GetReadWriteChannel.
	 */
	public GetReadWriteChannel getReadWriteChannel  = null; 
			
	public void setGetReadWriteChannel(GetReadWriteChannel getReadWriteChannel) {
		this.getReadWriteChannel = getReadWriteChannel;
	}
	
	/**
	 * One port serves every host. It must be set before sending.
	 */
	public int port;

	public abstract ByteBuffer sendMessage(ByteBuffer message,
			Properties properties);

	/**
	 * Sends message to the host specified in the properties argument.
	 */
	public String sendMessage(String message, Properties properties) {
		String response = null;
		// The request bytes and the reply are both UTF-8.
		ByteBuffer msgBuffer = ByteBuffer.wrap(message.getBytes(Charset.forName("UTF-8")));
		ByteBuffer respBuffer = sendMessage(msgBuffer, properties);
		if (respBuffer != null) {
			response = new String(respBuffer.array(), Charset.forName("UTF-8"));
		}
		return response;
	}

	/**
	 * Sends an MLLP-encoded message to the given host and decodes the reply.
	 */
	public ByteBuffer sendMessage(ByteBuffer message, String host) {
		ByteBuffer response = null;
		SocketChannel socketChannel = null;

		WritableByteChannel wrappedWritableByteChannel = null;
		ReadableByteChannel wrappedReadableByteChannel = null;

		try {
			socketChannel = blockingConnectionFactory.getConnection(host, port);

			wrappedWritableByteChannel = getReadWriteChannel
					.getWriteChannel(socketChannel);

			wrappedWritableByteChannel
					.write(MllpUtil.encode(message,
							Charset.forName("UTF-8"), Charset.forName("UTF-8")));

			// Reads until the end block has arrived or the stream ends. A full buffer is replaced by
			// one twice its size that holds the bytes read so far.
			ByteBuffer buffer = ByteBuffer.allocate(2048);

			wrappedReadableByteChannel = getReadWriteChannel
					.getReadChannel(socketChannel);
			while (wrappedReadableByteChannel.read(buffer) != -1 && !(Boolean) MllpUtil.decodeHTH(
					new ByteBuffer[] { buffer }, true, Charset.forName("ISO-8859-1"), Charset.forName("UTF-8")).get("eob")) {
				if (!buffer.hasRemaining()) {
					buffer = ByteBuffer.allocate(buffer.capacity() * 2).put(buffer.flip());
				}
			}
			// Flip so decode sees exactly the bytes read.
			buffer.flip();

			response = MllpUtil.decode(new ByteBuffer[] { buffer },
					Charset.forName("ISO-8859-1"),
					Charset.forName("UTF-8"));

		} catch (Exception e) {
			logger.error("Socket timeout exception occurred when writing message ", e);
			// Every failure, not only timeouts, is reported with the timeout error code.
			throw new SocketClientException(
					ErrorCodeEnum.SOCKET_CLIENT_TIMEOUT_EXCEPTION, e);
		} finally {
			try {
				// If getConnection failed, socketChannel is null here. The resulting exception is
				// caught and only logged.
				socketChannel.socket().close();
				socketChannel.close();
			} catch (Exception e) {
				logger.error("Error closing connection.", e);
			}
		}
		return response;
	}

	public void setBlockingConnectionFactory(
			IBlockingConnectionFactory blockingConnectionFactory) {
		this.blockingConnectionFactory = blockingConnectionFactory;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
