/*
 * Starts two copies of stubs/MllpListener.java as separate processes on free ports, one with
 * --split, and reads each port from its first output line. The three proxy types then run against
 * them. Answers are compared with the expected acknowledgement after the 14-digit time field is
 * masked. The processes live for the whole class and are destroyed after the last test.
 */
package gov.va.med.cds.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.va.med.cds.exception.SocketClientException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the proxies against the HL7 listener stand-in from stubs/, started on 127.0.0.1.
 */
public class MllpClientProxyTest {
	private static final String MESSAGE = "MSH|^~\\&|CDS|200|HDR|500|20261217||ADT^A01|CTRL1|P|2.5\rPID|1||123";
	private static final String ACKNOWLEDGEMENT = "MSH|^~\\&|HDR|500|CDS|200|<time>||ACK|ACKCTRL1|P|2.5\rMSA|AA|CTRL1\r";

	private static Process listener;
	private static Process splitListener;
	private static int port;
	private static int splitPort;

	@BeforeClass
	public static void startListeners() throws Exception {
		// Port 0 lets the listener take any free port; portOf then reads the port it reports.
		listener = start("0");
		// --split starts the listener that the test names describe as sending its answer in two
		// writes.
		splitListener = start("0", "--split");
		port = portOf(listener);
		splitPort = portOf(splitListener);
	}

	@AfterClass
	public static void stopListeners() {
		listener.destroy();
		splitListener.destroy();
	}

	@Test
	public void fixedHostProxyReturnsTheAcknowledgement() {
		MllpSocketBasedClientProxy proxy = setUp(new MllpSocketBasedClientProxy(), port);
		proxy.setHost("127.0.0.1");
		assertAcknowledged(proxy.sendMessage(MESSAGE, new Properties()));
	}

	@Test
	public void dnsProxySendsToTheHostInTheDnsProperty() {
		assertAcknowledged(setUp(new MllpDnsSocketBasedClientProxy(), port).sendMessage(MESSAGE, dns("127.0.0.1")));
	}

	@Test
	public void hthProxyJoinsAnAnswerArrivingInTwoWrites() {
		assertAcknowledged(setUp(new MllpDnsSocketBasedHTHClientProxy(), splitPort).sendMessage(MESSAGE, dns("127.0.0.1")));
	}

	/**
	 * The timeout stops the test if a proxy waits for data that never comes.
	 */
	@Test(timeout = 30000)
	public void answersLongerThanTheBufferAndInTwoWritesArriveWhole() {
		// The acknowledgement echoes the sender field, so 3000 extra characters make the answer
		// long; the test name says this is longer than the proxies' buffer.
		String sender = "CDS" + "X".repeat(3000);
		String message = MESSAGE.replace("|CDS|", "|" + sender + "|");
		String acknowledgement = ACKNOWLEDGEMENT.replace("|CDS|", "|" + sender + "|");
		MllpSocketBasedClientProxy fixedHostProxy = setUp(new MllpSocketBasedClientProxy(), splitPort);
		fixedHostProxy.setHost("127.0.0.1");
		assertAcknowledged(acknowledgement, fixedHostProxy.sendMessage(message, new Properties()));
		assertAcknowledged(acknowledgement, setUp(new MllpDnsSocketBasedHTHClientProxy(), splitPort).sendMessage(message, dns("127.0.0.1")));
	}

	@Test
	public void missingHostOrDnsPropertyIsRejected() {
		NetworkClientProxyInterface[] proxies = { setUp(new MllpSocketBasedClientProxy(), port),
				setUp(new MllpDnsSocketBasedClientProxy(), port), setUp(new MllpDnsSocketBasedHTHClientProxy(), port) };
		for (NetworkClientProxyInterface proxy : proxies) {
			try {
				// The fixed-host proxy has no host set, and the others get an empty DNS property,
				// so each must throw IllegalArgumentException.
				proxy.sendMessage(MESSAGE, dns(""));
				fail(proxy.getClass().getSimpleName() + " sent without a host");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test(expected = SocketClientException.class)
	public void nothingListeningFails() throws Exception {
		int freePort;
		// The socket binds a free port and is closed straight away, leaving a port on which
		// nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		setUp(new MllpDnsSocketBasedClientProxy(), freePort).sendMessage(MESSAGE, dns("127.0.0.1"));
	}

	private static void assertAcknowledged(String anAcknowledgement) {
		assertAcknowledged(ACKNOWLEDGEMENT, anAcknowledgement);
	}

	private static void assertAcknowledged(String anExpected, String anAcknowledgement) {
		// replaceFirst masks only the first 14-digit field between bars, which is the time in the
		// answer's MSH segment.
		assertEquals(anExpected, anAcknowledgement.replaceFirst("\\|\\d{14}\\|", "|<time>|"));
	}

	private static <T extends AbstractMllpSocketBasedClientProxy> T setUp(T aProxy, int aPort) {
		aProxy.setBlockingConnectionFactory(new BlockingConnectionFactory());
		aProxy.setGetReadWriteChannel(new GetReadWriteChannel());
		aProxy.setPort(aPort);
		return aProxy;
	}

	private static Properties dns(String aHost) {
		Properties properties = new Properties();
		properties.setProperty(NetworkClientProxyInterface.PROP_DNS_NAME, aHost);
		return properties;
	}

	private static Process start(String... anArgs) throws Exception {
		String[] command = new String[anArgs.length + 2];
		// Uses the java launcher of the running JVM to start the listener from its source file
		// directly.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "stubs/MllpListener.java";
		System.arraycopy(anArgs, 0, command, 2, anArgs.length);
		// Merging stderr into stdout lets portOf read either stream as one.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private static int portOf(Process aListener) throws Exception {
		String line = new BufferedReader(new InputStreamReader(aListener.getInputStream())).readLine();
		return Integer.parseInt(line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
	}
}
