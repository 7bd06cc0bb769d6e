/*
 * A caller of the library: creates its classes, sets them up through their setters and runs each
 * job once. Run it through examples/run.sh, which builds the project and starts the HL7 listener
 * stand-in from stubs/.
 *
 * java -cp CLASSPATH examples/Example.java ICN_BASE LISTENER_PORT
 */
import gov.va.med.cds.audit.PathwaysVimReadAuditFactory;
import gov.va.med.cds.audit.VhimRequestAuditLogger;
import gov.va.med.cds.audit.persistence.AuditLogPersistenceManager;
import gov.va.med.cds.audit.persistence.CdsAuditClobPersistenceManager;
import gov.va.med.cds.checksum.util.IcnChecksum;
import gov.va.med.cds.client.proxy.AbstractMllpSocketBasedClientProxy;
import gov.va.med.cds.client.proxy.BlockingConnectionFactory;
import gov.va.med.cds.client.proxy.GetReadWriteChannel;
import gov.va.med.cds.client.proxy.MllpDnsSocketBasedHTHClientProxy;
import gov.va.med.cds.client.proxy.MllpSocketBasedClientProxy;
import gov.va.med.cds.client.proxy.NetworkClientProxyInterface;
import gov.va.med.cds.xml.transform.XsltHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

public class Example {
	public static void main(String[] args) throws Exception {
		// args[0] is the ICN base and args[1] the listener port. A missing argument throws
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		String icnBase = args[0];
		int listenerPort = Integer.parseInt(args[1]);

		System.out.println("== ICN");
		// As IcnChecksumTest shows, the result is the base, a V and a six-digit checksum.
		System.out.println(icnBase + " -> " + IcnChecksum.addChecksumToIcn(icnBase));

		System.out.println("== XSLT (examples/summary.xsl on examples/patient.xml, facility=500)");
		XsltHelper xsltHelper = new XsltHelper();
		// The stylesheet is later picked by the name summary.xsl passed to
		// transformMessageAsString, which matches the file name of this location.
		xsltHelper.setXsltLocations(Collections.singletonList("file:examples/summary.xsl"));
		// The path is relative to the working directory, so the example must be started from the
		// project root.
		String patient = new String(Files.readAllBytes(Paths.get("examples/patient.xml")), "UTF-8");
		System.out.println(xsltHelper.transformMessageAsString(patient, "summary.xsl",
				Collections.<String, Object>singletonMap("facility", "500")));

		// HL7 segments are separated by carriage returns. The doubled backslash is Java escaping,
		// so the encoding field reads ^~\&. The PID segment carries the checksummed ICN.
		String hl7 = "MSH|^~\\&|CDS|200|HDR|500|20261217120000||ADT^A08|CTRL1001|P|2.5\rPID|1||"
				+ IcnChecksum.addChecksumToIcn(icnBase) + "^^^USVHA^NI||EXAMPLE^ANN";
		System.out.println("== MLLP, fixed host");
		// setUp returns the concrete proxy type, so setHost can be called on it without a cast.
		MllpSocketBasedClientProxy fixedHostProxy = setUp(new MllpSocketBasedClientProxy(), listenerPort);
		fixedHostProxy.setHost("127.0.0.1");
		// Swapping carriage returns for newlines prints each segment of the answer on its own
		// line.
		System.out.println(fixedHostProxy.sendMessage(hl7, new Properties()).replace('\r', '\n'));

		System.out.println("== MLLP, host from the DNS property, read until end of block");
		// This proxy takes its host from the PROP_DNS_NAME property rather than from setHost.
		// MllpClientProxyTest shows that an empty value is rejected with IllegalArgumentException.
		Properties properties = new Properties();
		properties.setProperty(NetworkClientProxyInterface.PROP_DNS_NAME, "127.0.0.1");
		System.out.println(setUp(new MllpDnsSocketBasedHTHClientProxy(), listenerPort)
				.sendMessage(hl7.replace("CTRL1001", "CTRL1002"), properties).replace('\r', '\n'));

		System.out.println("== Audit into H2 made from audit-schema.sql");
		// The schema script creates the tables that both persistence managers insert into.
		EmbeddedDatabase database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
				.addScript("audit-schema.sql").build();
		AuditLogPersistenceManager auditLogPersistenceManager = new AuditLogPersistenceManager();
		auditLogPersistenceManager.setDataSource(database);
		auditLogPersistenceManager.setAppName("CDS");
		CdsAuditClobPersistenceManager clobPersistenceManager = new CdsAuditClobPersistenceManager();
		clobPersistenceManager.setDataSource(database);

		VhimRequestAuditLogger auditLogger = new VhimRequestAuditLogger();
		// The template list set at 78 decides which clob table a write request goes to; the
		// element pairs mark where the sending facility and message time are read from the
		// request.
		auditLogger.setReadAuditFactory(new PathwaysVimReadAuditFactory());
		auditLogger.setAuditLogPersistenceManager(auditLogPersistenceManager);
		auditLogger.setCdsAuditClobStore(clobPersistenceManager);
		auditLogger.setSendingFacilityStartElement("<sendingFacility>");
		auditLogger.setSendingFacilityEndElement("</sendingFacility>");
		auditLogger.setMessageDateTimeStartElement("<messageDateTime>");
		auditLogger.setMessageDateTimeEndElement("</messageDateTime>");
		auditLogger.setPathwaysCreateTemplateIdList(Arrays.asList("PathwaysCreate1"));
		auditLogger.setCdsAppName("CDS");

		// The start time is 40 ms in the past. The client id is taken from the clientName element
		// of the filter request.
		auditLogger.auditReadRequest("PathwaysRead1", "<filter><clientName>PathwaysClient</clientName></filter>",
				"Filter1", "READ-1", System.currentTimeMillis() - 40,
				"<results><patients><patient><appointments><appointment/><appointment/></appointments></patient>"
						+ "</patients></results>", "saml-token");
		// PathwaysCreate1 is in the list set at 78, so this request lands in
		// PATHWAYS_AUDIT_CLOB_STORE together with its SAML token.
		auditLogger.auditWriteRequest("PathwaysCreate1", "<createRequest><sendingFacility>500</sendingFacility>"
				+ "<messageDateTime>20261217120000</messageDateTime><clientName>PathwaysClient</clientName>"
				+ "</createRequest>", "WRITE-1", "saml-token");

		JdbcTemplate jdbc = new JdbcTemplate(database);
		System.out.println("AUDIT_LOG: " + jdbc.queryForList("SELECT REQUEST_ID, CLIENT_ID, TEMPLATE_ID, FILTER_ID, "
				+ "APP_NAME, RESPONSE_SIZE, RESPONSE_LENGTH FROM AUDIT_LOG"));
		System.out.println("PATHWAYS_AUDIT_CLOB_STORE: " + jdbc.queryForList("SELECT REQUEST_ID, SENDING_FACILITY, "
				+ "UPDATE_DATE_TIME, TEMPLATE_ID, CLIENT_NAME, SAML_TOKEN FROM PATHWAYS_AUDIT_CLOB_STORE"));
		// Shutting down the embedded H2 database discards its tables and rows.
		database.shutdown();
	}

	/**
	 * The type parameter lets each caller keep the concrete proxy it passed in, after the
	 * connection factory, channel helper and port are set.
	 */
	private static <T extends AbstractMllpSocketBasedClientProxy> T setUp(T aProxy, int aPort) {
		aProxy.setBlockingConnectionFactory(new BlockingConnectionFactory());
		aProxy.setGetReadWriteChannel(new GetReadWriteChannel());
		aProxy.setPort(aPort);
		return aProxy;
	}
}
