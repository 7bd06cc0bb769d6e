/*
 * Gives each CDS exception a message made of its error code's client message, with any custom
 * values appended after a space each. It also keeps those values for getCustomMsgValues. The three
 * shorter constructors delegate to the four-argument one, passing a null cause or an empty array.
 */
package gov.va.med.cds.exception;

/**
 * Unchecked base of the CDS exceptions. The message is the error code's client message followed
 * by the custom message values.
 */
public abstract class AbstractCdsBaseException extends RuntimeException {
	private static final long serialVersionUID = 2883412704470317366L;

	private final String[] customMsgValues;

	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode) {
		this(anErrorCode, null, new String[0]);
	}

	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, String... aCustomMsgValues) {
		this(anErrorCode, null, aCustomMsgValues);
	}

	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, Throwable aCause) {
		this(anErrorCode, aCause, new String[0]);
	}

	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsgValues) {
		super(buildMessage(anErrorCode, aCustomMsgValues), aCause);
		// A null varargs array is stored as an empty array, so getCustomMsgValues never returns
		// null.
		customMsgValues = (aCustomMsgValues == null) ? new String[0] : aCustomMsgValues;
	}

	public String[] getCustomMsgValues() {
		return customMsgValues;
	}

	private static String buildMessage(ErrorCodeEnum anErrorCode, String[] aCustomMsgValues) {
		// For example, CDS_AUDIT_CLOB_STORE_ERROR with the value REQ2 gives "The write request
		// audit clob could not be stored. REQ2". A null error code fails here with
		// NullPointerException.
		StringBuilder message = new StringBuilder(anErrorCode.getClientMessage());
		if (aCustomMsgValues != null) {
			for (String value : aCustomMsgValues) {
				message.append(" ").append(value);
			}
		}
		return message.toString();
	}
}
