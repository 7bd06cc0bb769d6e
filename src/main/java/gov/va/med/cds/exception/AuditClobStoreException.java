package gov.va.med.cds.exception;

/**
 * Raised when a write request's audit clob cannot be stored.
 */
public class AuditClobStoreException extends AbstractCdsBaseException {
	private static final long serialVersionUID = -4461926473318562981L;

	public AuditClobStoreException(ErrorCodeEnum anErrorCode, String... aCustomMsgValues) {
		super(anErrorCode, aCustomMsgValues);
	}
}
