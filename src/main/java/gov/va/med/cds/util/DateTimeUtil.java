package gov.va.med.cds.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeUtil {

	/**
	 * The current local time with its UTC offset in ISO 8601 form, for example
	 * 2026-12-17T17:42:37.123+01:00.
	 */
	public static String getCurrentISOTime() {
		return OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
