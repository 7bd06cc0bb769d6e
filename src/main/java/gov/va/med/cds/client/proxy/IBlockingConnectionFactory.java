/*
 * Supplies a connected socket channel for a given host and port.
 */
package gov.va.med.cds.client.proxy;

import java.nio.channels.SocketChannel;

public interface IBlockingConnectionFactory {
	public SocketChannel getConnection(String host, int port);
}
