/*
 * Holds the eight string values of one write request's audit row. Each value is set once in the
 * constructor and only read back through its getter. CdsAuditClobPersistenceManager reads the
 * getters in the constructor's order into the same-named columns. HaAuditClobStore adds no values,
 * and PathwaysAuditClobStore adds a SAML token.
 */
package gov.va.med.cds.audit.persistence;

/**
 * The audit data of one write request, the request itself kept for a CLOB column.
 */
public class CdsAuditClobStore {
	private final String requestId;
	private final String sendingFacility;
	private final String request;
	private final String updateDateTime;
	private final String messageType;
	private final String templateId;
	private final String clientName;
	private final String clientRequestInitiationTime;

	/**
	 * Every parameter is a String, so two arguments passed in the wrong order still compile; they
	 * would then be stored in each other's columns.
	 */
	public CdsAuditClobStore(String aRequestId, String aSendingFacility, String aRequest, String anUpdateDateTime,
			String aMessageType, String aTemplateId, String aClientName, String aClientRequestInitiationTime) {
		requestId = aRequestId;
		sendingFacility = aSendingFacility;
		request = aRequest;
		updateDateTime = anUpdateDateTime;
		messageType = aMessageType;
		templateId = aTemplateId;
		clientName = aClientName;
		clientRequestInitiationTime = aClientRequestInitiationTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getSendingFacility() {
		return sendingFacility;
	}

	public String getRequest() {
		return request;
	}

	public String getUpdateDateTime() {
		return updateDateTime;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientRequestInitiationTime() {
		return clientRequestInitiationTime;
	}
}
