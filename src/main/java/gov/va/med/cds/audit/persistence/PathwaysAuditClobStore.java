package gov.va.med.cds.audit.persistence;

/**
 * The audit data of one Pathways write request: the CdsAuditClobStore values and the requester's
 * SAML token.
 */
public class PathwaysAuditClobStore extends CdsAuditClobStore {
	private final String samlToken;

	public PathwaysAuditClobStore(String aRequestId, String aSendingFacility, String aRequest,
			String anUpdateDateTime, String aMessageType, String aTemplateId, String aClientName,
			String aClientRequestInitiationTime, String aSamlToken) {
		super(aRequestId, aSendingFacility, aRequest, anUpdateDateTime, aMessageType, aTemplateId, aClientName,
				aClientRequestInitiationTime);
		samlToken = aSamlToken;
	}

	public String getSamlToken() {
		return samlToken;
	}
}
