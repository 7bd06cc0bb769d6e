/*
 * Inserts one write request's audit values into one of three tables, chosen by which persist
 * method is called. All three statements share the eight-column list and the values helper. The
 * Pathways statement appends SAML_TOKEN as a ninth column. Each persist method uses the
 * JdbcTemplate made by setDataSource, so that setter must run first.
 */
package gov.va.med.cds.audit.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stores each write request's audit data as one row of its own table (audit-schema.sql), the
 * request and the SAML token in CLOB columns.
 */
public class CdsAuditClobPersistenceManager implements CdsAuditClobStoreInterface {
	/**
	 * The order here must match the order of the getters in values(), and the count must match the
	 * eight placeholders in VALUES.
	 */
	private static final String COLUMNS = "REQUEST_ID, SENDING_FACILITY, REQUEST, UPDATE_DATE_TIME, MESSAGE_TYPE, "
			+ "TEMPLATE_ID, CLIENT_NAME, CLIENT_REQUEST_INITIATION_TIME";

	private static final String VALUES = "?, ?, ?, ?, ?, ?, ?, ?";

	private JdbcTemplate jdbcTemplate;

	@Override
	public void persistCdsAuditClob(CdsAuditClobStore clobStore) {
		jdbcTemplate.update("INSERT INTO CDS_AUDIT_CLOB_STORE (" + COLUMNS + ") VALUES (" + VALUES + ")",
				values(clobStore).toArray());
	}

	@Override
	public void persistHaAuditClob(HaAuditClobStore clobStore) {
		jdbcTemplate.update("INSERT INTO HA_AUDIT_CLOB_STORE (" + COLUMNS + ") VALUES (" + VALUES + ")",
				values(clobStore).toArray());
	}

	@Override
	public void persistPathwaysAuditClob(PathwaysAuditClobStore clobStore) {
		// values() returns a new ArrayList rather than the fixed-size list from Arrays.asList,
		// which is why add works here; adding to Arrays.asList directly would throw
		// UnsupportedOperationException.
		List<Object> values = values(clobStore);
		values.add(clobStore.getSamlToken());
		jdbcTemplate.update("INSERT INTO PATHWAYS_AUDIT_CLOB_STORE (" + COLUMNS + ", SAML_TOKEN) VALUES (" + VALUES
				+ ", ?)", values.toArray());
	}

	/**
	 * HaAuditClobStore and PathwaysAuditClobStore both extend CdsAuditClobStore, so this one
	 * helper serves all three tables.
	 */
	private static List<Object> values(CdsAuditClobStore aClobStore) {
		return new ArrayList<Object>(Arrays.asList(aClobStore.getRequestId(), aClobStore.getSendingFacility(),
				aClobStore.getRequest(), aClobStore.getUpdateDateTime(), aClobStore.getMessageType(),
				aClobStore.getTemplateId(), aClobStore.getClientName(), aClobStore.getClientRequestInitiationTime()));
	}

	public void setDataSource(DataSource aDataSource) {
		jdbcTemplate = new JdbcTemplate(aDataSource);
	}
}
