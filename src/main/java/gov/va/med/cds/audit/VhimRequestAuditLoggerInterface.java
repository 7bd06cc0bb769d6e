package gov.va.med.cds.audit;

/**
 * Entry points for auditing CDS read and write requests.
 */
public interface VhimRequestAuditLoggerInterface {

	/**
	 * Caches audit data and CDS resource use report data.
	 * @param aTemplateId the CDS template used for this request.
	 * @param aRequest the request being submitted for audit capture.
	 * @param aFilterId the CDS filter used for this request.
	 * @param aRequestId the requestId from the original request.
	 * @param aOriginalRequestTime the time the request was accepted.
	 * @param aResponse the response CDS returned.
	 * @param aSamlToken the token that identifies who the request is coming from.
	 */

	public void auditReadRequest(
			String aTemplateId, 
			String aRequest,
			String aFilterId,
			String aRequestId,
			long aOriginalRequestTime,
			String aResponse,
			String aSamlToken);
	
	/**
	 * Captures a write request for audit storage, together with its template, request id and
	 * requester SAML token.
	 */
	public void auditWriteRequest(
			String aTemplateId, 
			String aRequest,
			String aRequestId,
			String aSamlToken);
}
