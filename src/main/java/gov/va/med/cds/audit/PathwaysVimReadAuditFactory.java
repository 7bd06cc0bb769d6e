/*
 * Builds a VhimReadPathwaysResponseAuditLog from the values of a completed read. It stamps the end
 * time and local time at call time, so the elapsed milliseconds run from the caller's start time
 * to this call.
 */
package gov.va.med.cds.audit;

import java.util.Date;

public class PathwaysVimReadAuditFactory implements ReadAuditFactoryInteface{

	@Override
	public AbstractAuditLog createAuditLog(String aClientId,String aTemplateId, String aFilterRequest, String aFilterId, String aRequestId, long aStartTime, String aResponse, String aSamlToken){
	  	
		VhimReadPathwaysResponseAuditLog auditLog = new VhimReadPathwaysResponseAuditLog();
		// End time is taken when the factory is called, so the caller should call this right after
		// the response is ready.
		auditLog.setEndTime(System.currentTimeMillis());
		auditLog.setLocalTime(new Date());
		auditLog.setClientId(aClientId);
		auditLog.setTemplateId(aTemplateId);
		// Called after setClientId, so the clientName in the filter XML replaces aClientId;
		// malformed XML throws IllegalArgumentException.
		auditLog.setFilterRequest(aFilterRequest); 
		auditLog.setFilterId(aFilterId);
		auditLog.setRequestId(aRequestId);
		auditLog.setResponse(aResponse);
		auditLog.setSendingApplication("<<SendingApplication>>");
		auditLog.setStartTime(aStartTime);	  
		auditLog.setSamlToken(aSamlToken);	  
		// Computed now and stored, so both values are fixed for this response.
		auditLog.setResponseLength(auditLog.getResponseLength());	  
		auditLog.setResponseSize(auditLog.getResponseSize());	  

		return auditLog;
	}
	
	
}
