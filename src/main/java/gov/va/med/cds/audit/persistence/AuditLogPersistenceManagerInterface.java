package gov.va.med.cds.audit.persistence;

import gov.va.med.cds.audit.AbstractAuditLog;

/**
 * Interface for classes that persist an audit log
 * 
 *
 */
public interface AuditLogPersistenceManagerInterface {
	/**
	 * Store an audit log
	 * @param log
	 */
	public void storeAuditLog(AbstractAuditLog log);
	/**
	 * Get the name of the application of where the audit log is generated
	 * @return
	 */
	public String getAppName();
}
