package gov.va.med.cds.exception;

/**
 * Error codes of the CDS components, each with the message shown to a client.
 */
public enum ErrorCodeEnum {
	CDS_AUDIT_LOG_ERROR("The read request audit log could not be stored."),
	CDS_AUDIT_CLOB_STORE_ERROR("The write request audit clob could not be stored."),
	SOCKET_CLIENT_TIMEOUT_EXCEPTION("The socket exchange with the remote host failed or timed out."),
	XSLT_HELPER_TRANSLATION_EXCEPTION("The XSLT transformation failed.");

	private final String clientMessage;

	private ErrorCodeEnum(String aClientMessage) {
		clientMessage = aClientMessage;
	}

	public String getClientMessage() {
		return clientMessage;
	}
}
