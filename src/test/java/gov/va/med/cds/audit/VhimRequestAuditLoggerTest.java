/*
 * Runs VhimRequestAuditLogger, wired as in the example, against a fresh H2 database built from
 * audit-schema.sql for each test. It checks the AUDIT_LOG row a read request produces. It checks
 * that a write request's table is chosen by its template id, and that blank write values get
 * placeholders. It also checks that a missing table is swallowed on read but raised on write.
 */
package gov.va.med.cds.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.va.med.cds.audit.persistence.AuditLogPersistenceManager;
import gov.va.med.cds.audit.persistence.CdsAuditClobPersistenceManager;
import gov.va.med.cds.exception.AuditClobStoreException;

import java.util.Arrays;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

public class VhimRequestAuditLoggerTest {
	private static final String FILTER = "<filter><clientName>PathwaysClient</clientName></filter>";
	/**
	 * The expected RESPONSE_LENGTH of 4 counts two exams, one appointment and one clinical
	 * reminder. The patient and container elements add nothing.
	 */
	private static final String TWO_PATIENTS = "<results><patients>"
			+ "<patient><exams><exam/><exam/></exams><appointments><appointment/></appointments></patient>"
			+ "<patient><clinicalReminders><clinicalReminder/></clinicalReminders></patient></patients></results>";
	private static final String WRITE = "<createRequest><sendingFacility>500</sendingFacility>"
			+ "<messageDateTime>20261217120000</messageDateTime><clientName>PW</clientName></createRequest>";

	private EmbeddedDatabase database;
	private JdbcTemplate jdbc;

	@Before
	public void createDatabase() {
		// generateUniqueName gives each test its own database, and dropDatabase shuts it down
		// afterwards, so no rows carry over between tests.
		database = h2().addScript("audit-schema.sql").build();
		jdbc = new JdbcTemplate(database);
	}

	@After
	public void dropDatabase() {
		database.shutdown();
	}

	@Test
	public void readIsStoredWithClientNameAndEachItemCountedOnce() {
		auditLogger(database).auditReadRequest("PathwaysRead1", FILTER, "Filter1", "REQ1", 1000L, TWO_PATIENTS, "token");

		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM AUDIT_LOG");
		assertEquals("REQ1", row.get("REQUEST_ID"));
		// The client id is the text of the clientName element in the filter request, not a value
		// passed on its own.
		assertEquals("PathwaysClient", row.get("CLIENT_ID"));
		assertEquals("PathwaysRead1", row.get("TEMPLATE_ID"));
		assertEquals("Filter1", row.get("FILTER_ID"));
		// This is the name set on the AuditLogPersistenceManager in auditLogger, not the one
		// passed to setCdsAppName.
		assertEquals("CDS", row.get("APP_NAME"));
		assertEquals(1000L, row.get("START_TIME"));
		assertEquals(4, row.get("RESPONSE_LENGTH"));
		// RESPONSE_SIZE is the character length of the whole response string, while
		// RESPONSE_LENGTH is the item count.
		assertEquals(TWO_PATIENTS.length(), row.get("RESPONSE_SIZE"));
	}

	@Test
	public void writeLandsInTheTableOfItsTemplate() {
		VhimRequestAuditLogger auditLogger = auditLogger(database);
		// PathwaysCreate1 is in the configured Pathways template list, so this request goes to
		// PATHWAYS_AUDIT_CLOB_STORE with its token.
		auditLogger.auditWriteRequest("PathwaysCreate1", WRITE, "REQ2", "token");
		// OtherCreate1 is not in that list, so this request goes to CDS_AUDIT_CLOB_STORE.
		auditLogger.auditWriteRequest("OtherCreate1", WRITE, "REQ3", "token");

		Map<String, Object> pathways = jdbc.queryForMap("SELECT * FROM PATHWAYS_AUDIT_CLOB_STORE");
		// The sending facility and update time are the texts between the configured start and end
		// elements. The message type is asserted as the fixed value <<SendingApp>>.
		assertEquals(Arrays.asList("REQ2", "500", WRITE, "20261217120000", "<<SendingApp>>", "PathwaysCreate1", "PW", "token"),
				Arrays.asList(pathways.get("REQUEST_ID"), pathways.get("SENDING_FACILITY"), pathways.get("REQUEST"),
						pathways.get("UPDATE_DATE_TIME"), pathways.get("MESSAGE_TYPE"), pathways.get("TEMPLATE_ID"),
						pathways.get("CLIENT_NAME"), pathways.get("SAML_TOKEN")));
		Map<String, Object> cds = jdbc.queryForMap("SELECT * FROM CDS_AUDIT_CLOB_STORE");
		assertEquals(Arrays.asList("REQ3", "500", "OtherCreate1"),
				Arrays.asList(cds.get("REQUEST_ID"), cds.get("SENDING_FACILITY"), cds.get("TEMPLATE_ID")));
	}

	@Test
	public void blankWriteValuesGetPlaceholders() {
		// The template id is whitespace only, the request is empty, and the request id and token
		// are null. Each of these, and the two values that cannot be found in the empty request,
		// must be stored as a placeholder.
		auditLogger(database).auditWriteRequest(" ", "", null, null);

		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM CDS_AUDIT_CLOB_STORE");
		assertEquals(Arrays.asList("<<templateId>>", "<<request>>", "<<requestId>>", "<<StationNumber>>", "<<updateDateTime>>"),
				Arrays.asList(row.get("TEMPLATE_ID"), row.get("REQUEST"), row.get("REQUEST_ID"),
						row.get("SENDING_FACILITY"), row.get("UPDATE_DATE_TIME")));
	}

	@Test
	public void storeFailuresAreSwallowedOnReadAndRaisedOnWrite() {
		// This database has no schema, so every insert fails for lack of a table.
		EmbeddedDatabase empty = h2().build();
		try {
			VhimRequestAuditLogger auditLogger = auditLogger(empty);
			// The test has no assertion for this call: it passes only if the read audit lets no
			// exception escape.
			auditLogger.auditReadRequest("PathwaysRead1", FILTER, "Filter1", "REQ1", 1000L, TWO_PATIENTS, "token");
			try {
				auditLogger.auditWriteRequest("PathwaysCreate1", WRITE, "REQ2", "token");
				fail("a failed write audit must be raised");
			} catch (AuditClobStoreException expected) {
			}
		} finally {
			empty.shutdown();
		}
	}

	private static EmbeddedDatabaseBuilder h2() {
		return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2);
	}

	/**
	 * Builds the same wiring as the example, on whichever data source the test passes in.
	 */
	private static VhimRequestAuditLogger auditLogger(DataSource aDataSource) {
		AuditLogPersistenceManager auditLogPersistenceManager = new AuditLogPersistenceManager();
		auditLogPersistenceManager.setDataSource(aDataSource);
		auditLogPersistenceManager.setAppName("CDS");
		CdsAuditClobPersistenceManager clobPersistenceManager = new CdsAuditClobPersistenceManager();
		clobPersistenceManager.setDataSource(aDataSource);

		VhimRequestAuditLogger auditLogger = new VhimRequestAuditLogger();
		auditLogger.setReadAuditFactory(new PathwaysVimReadAuditFactory());
		auditLogger.setAuditLogPersistenceManager(auditLogPersistenceManager);
		auditLogger.setCdsAuditClobStore(clobPersistenceManager);
		auditLogger.setSendingFacilityStartElement("<sendingFacility>");
		auditLogger.setSendingFacilityEndElement("</sendingFacility>");
		auditLogger.setMessageDateTimeStartElement("<messageDateTime>");
		auditLogger.setMessageDateTimeEndElement("</messageDateTime>");
		auditLogger.setPathwaysCreateTemplateIdList(Arrays.asList("PathwaysCreate1"));
		auditLogger.setCdsAppName("CDS");
		return auditLogger;
	}
}
