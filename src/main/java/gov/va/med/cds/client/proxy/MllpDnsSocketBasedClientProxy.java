/*
 * Sends each message to the host named in the DNS property, with the base class doing the socket
 * exchange. A missing or empty property causes an IllegalArgumentException.
 */
package gov.va.med.cds.client.proxy;

import java.nio.ByteBuffer;
import java.util.Properties;

public class MllpDnsSocketBasedClientProxy extends
		AbstractMllpSocketBasedClientProxy {
	public ByteBuffer sendMessage(ByteBuffer message, Properties properties) {
		String dnsName = properties.getProperty(PROP_DNS_NAME);
		if (dnsName != null && dnsName.length() != 0) {
			return sendMessage(message, dnsName);
		} else {
			throw new IllegalArgumentException(
					"DNS name is required by MllpDnsSocketBasedClientProxy.");
		}
	}
}
