package gov.va.med.cds.audit.persistence;

/**
 * The audit data of one HA write request; it carries the same values as CdsAuditClobStore.
 */
public class HaAuditClobStore extends CdsAuditClobStore {

	public HaAuditClobStore(String aRequestId, String aSendingFacility, String aRequest, String anUpdateDateTime,
			String aMessageType, String aTemplateId, String aClientName, String aClientRequestInitiationTime) {
		super(aRequestId, aSendingFacility, aRequest, anUpdateDateTime, aMessageType, aTemplateId, aClientName,
				aClientRequestInitiationTime);
	}
}
