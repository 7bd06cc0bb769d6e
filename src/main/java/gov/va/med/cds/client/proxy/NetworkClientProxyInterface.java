package gov.va.med.cds.client.proxy;

import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Proxy to send a message to a network host
 * 
 *
 */
public interface NetworkClientProxyInterface {
	/**
	 * Property key naming the destination host. The DNS proxies require it; the fixed-host proxy
	 * ignores it.
	 */
	public final String PROP_DNS_NAME = "DNS";

	/**
	 * Send a ByteBuffer message to the specified host
	 * @param message
	 * @param properties
	 * @return
	 */
	public ByteBuffer sendMessage(ByteBuffer message, Properties properties);

	/**
	 * Send a String message to the specified host
	 * @param message
	 * @param properties
	 * @return
	 */
	public String sendMessage(String message, Properties properties);
}
