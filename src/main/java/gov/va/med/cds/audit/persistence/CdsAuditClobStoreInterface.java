package gov.va.med.cds.audit.persistence;

/**
 * Interface to define methods that can be used to persist audit information
 * in CLOB fields of database tables.
 * 
 *
 */
public interface CdsAuditClobStoreInterface {
  /**
   * Persist a clob containing audit log data in a table.
   * 
   * @param clobStore
   */
  public void persistCdsAuditClob(CdsAuditClobStore clobStore);
  
  /**
   * Persist a clob containing audit log data in a table.
   * 
   * @param clobStore
   */
  public void persistHaAuditClob(HaAuditClobStore clobStore);

  /**
   * Persist a clob containing audit log data in a table.
   * 
   * @param clobStore
   */
  public void persistPathwaysAuditClob(PathwaysAuditClobStore clobStore);
}
