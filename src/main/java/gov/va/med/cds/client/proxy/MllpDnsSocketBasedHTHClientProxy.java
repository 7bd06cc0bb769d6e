/*
 * Sends a message to the host named in the DNS property and returns the decoded reply payload. The
 * host-based sendMessage gets a connection from the injected factory and writes the MLLP frame. It
 * then reads into a buffer that grows as needed, running MllpUtil.decodeHTH after each read that
 * isCxMessage accepts. The socket is closed in finally on every path. Any failure other than a
 * read timeout is logged and rethrown as SocketClientException.
 */
package gov.va.med.cds.client.proxy;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exception.SocketClientException;
import gov.va.med.cds.util.MllpUtil;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Like the base class, this reads until MllpUtil reports end-of-block. Unlike it, this decodes what
 * has arrived when a read times out, and encodes the frame to ISO-8859-1.
 */
public class MllpDnsSocketBasedHTHClientProxy extends
		AbstractMllpSocketBasedClientProxy {
	private static Log logger = LogFactory
	.getLog(MllpDnsSocketBasedHTHClientProxy.class);
	
	public ByteBuffer sendMessage(ByteBuffer message, Properties properties) {
		String dnsName = properties.getProperty(PROP_DNS_NAME);
		if (dnsName != null && dnsName.length() != 0) {
			return sendMessage(message, dnsName);
		} else {
			throw new IllegalArgumentException(
					"DNS name is required by MllpDnsSocketBasedClientProxy.");
		}
	}
	
	public ByteBuffer sendMessage(ByteBuffer message, String host) {
		ByteBuffer response = null;
		SocketChannel socketChannel = null;

		WritableByteChannel wrappedWritableByteChannel = null;
		ReadableByteChannel wrappedReadableByteChannel = null;
		Map<String, Object> dataInfo = null;
		try {
			socketChannel = blockingConnectionFactory.getConnection(host, port);

			wrappedWritableByteChannel = getReadWriteChannel
					.getWriteChannel(socketChannel);

			wrappedWritableByteChannel
					.write(MllpUtil.encode(message,
							Charset.forName("UTF-8"), Charset.forName("ISO-8859-1")));

			ByteBuffer buffer = ByteBuffer.allocate(2048);

			wrappedReadableByteChannel = getReadWriteChannel
					.getReadChannel(socketChannel);
			// Set from each decode's "eob" entry, and the loop stops as soon as it is true. If the
			// stream ends first, the loop exits with the payload from the most recent decode.
			boolean hasEOB = false;
			try {
				// Keep reading until the end-of-block marker is received
				while (wrappedReadableByteChannel.read(buffer) != -1) {
					if ( MllpUtil.isCxMessage(new ByteBuffer[] { buffer }, Charset.forName("ISO-8859-1"))) {
						dataInfo = MllpUtil.decodeHTH(new ByteBuffer[] { buffer }, true,
								Charset.forName("ISO-8859-1"), Charset.forName("UTF-8"));
						// Each accepted read replaces the response with data decoded from
						// everything buffered so far, so later reads supersede earlier partial
						// results.
						response = (ByteBuffer) dataInfo.get("data");
						hasEOB = (Boolean) dataInfo.get("eob");
						if ( hasEOB ) {
							break;
						}
					} 
					// A full buffer would make every later read return 0, so it is replaced by one
					// twice its size that holds the bytes read so far.
					if ( !buffer.hasRemaining() ) {
						buffer = ByteBuffer.allocate(buffer.capacity() * 2).put(buffer.flip());
					}
				}
			} catch ( SocketTimeoutException ste ) {
				// A timeout keeps any payload already decoded. Only when no read passed
				// isCxMessage is the buffer decoded here, once, without checking it first.
				if ( response == null ) {
					dataInfo = MllpUtil.decodeHTH(new ByteBuffer[] { buffer }, true,
							Charset.forName("ISO-8859-1"), Charset.forName("UTF-8"));
					response = (ByteBuffer) dataInfo.get("data");
				}
			}
			buffer.flip();
		} catch (Exception e) {
			logger.error("Socket timeout exception occurred when writing/reading message ", e);
			throw new SocketClientException(
					ErrorCodeEnum.SOCKET_CLIENT_TIMEOUT_EXCEPTION, e);
		} finally {
			try {
				socketChannel.socket().close();
				socketChannel.close();
			} catch (Exception e) {
				logger.error("Error closing connection.", e);
			}
		}
		// Null when the stream ended before any read passed isCxMessage.
		return response;
	}
}
