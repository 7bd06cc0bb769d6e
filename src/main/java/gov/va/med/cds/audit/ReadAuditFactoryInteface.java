/*
 * Contract for building an audit log from one read's request, response, timing and token.
 */
package gov.va.med.cds.audit;

public interface ReadAuditFactoryInteface{
	
	public AbstractAuditLog createAuditLog(String aClientId,String aTemplateId, String aFilterRequest, String aFilterId, String aRequestId, long aStartTime, String aResponse, String aSamlToken);
	
}
