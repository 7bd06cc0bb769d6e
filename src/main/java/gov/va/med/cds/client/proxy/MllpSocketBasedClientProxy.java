package gov.va.med.cds.client.proxy;

import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Always sends to the host set by setHost; the properties are not consulted. A null or empty host
 * throws IllegalArgumentException.
 */
public class MllpSocketBasedClientProxy extends
		AbstractMllpSocketBasedClientProxy {
	private String host;

	/**
	 * Make synchronous call using socket connection to the configured host
	 * and port.
	 */
	public ByteBuffer sendMessage(ByteBuffer message, Properties properties) {
		if (host != null && host.length() != 0) {
			return sendMessage(message, host);
		} else {
			throw new IllegalArgumentException(
					"Host is required by MllpSocketBasedClientProxy.");
		}
	}

	public void setHost(String host) {
		this.host = host;
	}
}
