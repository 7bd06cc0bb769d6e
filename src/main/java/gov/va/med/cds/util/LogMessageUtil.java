package gov.va.med.cds.util;

public class LogMessageUtil {

	/**
	 * Builds one log line from its parts, leaving out each part that is null. For example,
	 * (null, "r1", "CDS", "failed") gives "requestId=r1 | appName=CDS | failed".
	 */
	public static String buildMessage(String aContext, String aRequestId, String anAppName, String aMessage) {
		StringBuilder message = new StringBuilder();
		append(message, aContext);
		append(message, aRequestId == null ? null : "requestId=" + aRequestId);
		append(message, anAppName == null ? null : "appName=" + anAppName);
		append(message, aMessage);
		return message.toString();
	}

	private static void append(StringBuilder aMessage, String aPart) {
		if (aPart != null) {
			aMessage.append(aMessage.length() > 0 ? " | " : "").append(aPart);
		}
	}
}
