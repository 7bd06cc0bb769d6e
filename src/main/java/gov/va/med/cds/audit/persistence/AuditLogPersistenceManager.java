/*
 * Writes one AUDIT_LOG row per audit log through a JdbcTemplate that setDataSource builds, so
 * setDataSource must be called before storeAuditLog. storeAuditLog first stamps the log with this
 * manager's application name. The row's APP_NAME therefore comes from the value set through
 * setAppName, whatever the log held before.
 */
package gov.va.med.cds.audit.persistence;

import gov.va.med.cds.audit.AbstractAuditLog;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stores each audit log as one row of AUDIT_LOG (audit-schema.sql).
 */
public class AuditLogPersistenceManager implements AuditLogPersistenceManagerInterface {
	/**
	 * The twelve placeholders are bound in the order of the arguments to update in storeAuditLog,
	 * so a column added or moved here needs the same change there.
	 */
	private static final String INSERT_AUDIT_LOG = "INSERT INTO AUDIT_LOG (REQUEST_ID, CLIENT_ID, TEMPLATE_ID, "
			+ "FILTER_ID, APP_NAME, MACHINE, LOCAL_TIME, START_TIME, END_TIME, RESPONSE_SIZE, RESPONSE_LENGTH, "
			+ "DEBUG_INFO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private JdbcTemplate jdbcTemplate;

	private String appName;

	/**
	 * Sets this manager's application name on the log, then inserts it.
	 */
	@Override
	public void storeAuditLog(AbstractAuditLog log) {
		// This overwrites the log's own application name before it is read back by getAppName for
		// the insert.
		log.setAppName(appName);
		jdbcTemplate.update(INSERT_AUDIT_LOG, log.getRequestId(), log.getClientId(), log.getTemplateId(),
				log.getFilterId(), log.getAppName(), log.getMachine(), log.getLocalTime(), log.getStartTime(),
				log.getEndTime(), log.getResponseSize(), log.getResponseLength(), log.getDebugInfo());
	}

	@Override
	public String getAppName() {
		return appName;
	}

	public void setAppName(String anAppName) {
		appName = anAppName;
	}

	public void setDataSource(DataSource aDataSource) {
		jdbcTemplate = new JdbcTemplate(aDataSource);
	}
}
