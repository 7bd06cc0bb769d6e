package gov.va.med.cds.exception;

/**
 * Raised when a socket client proxy cannot complete its exchange with the remote host.
 */
public class SocketClientException extends AbstractCdsBaseException {
	private static final long serialVersionUID = 5208826407150911743L;

	public SocketClientException(ErrorCodeEnum anErrorCode, Throwable aCause) {
		super(anErrorCode, aCause);
	}
}
