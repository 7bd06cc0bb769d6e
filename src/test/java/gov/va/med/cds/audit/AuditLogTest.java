/*
 * Checks shared audit-log behaviour. Debug info from one log must restore the same six values in a
 * fresh log, for two subclasses and two filter requests. Id wrappers holding equal ids must be
 * equal, also inside a HashSet. The legacy log must count carriage-return separated segments.
 */
package gov.va.med.cds.audit;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class AuditLogTest {

	@Test
	public void debugInfoReadsBackIntoANewLog() throws Exception {
		// Each type is built by reflection, so it needs a no-argument constructor that can be
		// called from this package.
		for (Class<? extends AbstractAuditLog> type : Arrays.asList(VhimReadPathwaysResponseAuditLog.class, LegacyReadAuditLog.class)) {
			for (String filterRequest : Arrays.asList("<filter><clientName>PathwaysClient</clientName></filter>",
					"<filter>\n  <clientName>PathwaysClient</clientName>\n\n  <note>a -> b</note>\n</filter>")) {
				AbstractAuditLog log = type.getDeclaredConstructor().newInstance();
				log.setStartTime(1000L);
				log.setEndTime(1250L);
				log.setRequestId("REQ1");
				log.setSendingApplication("CDS");
				log.setFilterRequest(filterRequest);

				AbstractAuditLog copy = type.getDeclaredConstructor().newInstance();
				// Only the debug info is copied, so equal values prove it holds every one of the
				// six compared fields.
				copy.setDebugInfo(log.getDebugInfo());
				assertEquals(type.getSimpleName(), values(log), values(copy));
			}
		}
	}

	@Test
	public void idWrappersHoldingTheSameIdAreEqual() {
		FilterIdWrapper filterId = new FilterIdWrapper();
		filterId.setFilterId("Filter1");
		FilterIdWrapper sameFilterId = new FilterIdWrapper();
		sameFilterId.setFilterId("Filter1");
		TemplateIdWrapper templateId = new TemplateIdWrapper();
		templateId.setTemplateId("Template1");
		TemplateIdWrapper sameTemplateId = new TemplateIdWrapper();
		sameTemplateId.setTemplateId("Template1");
		assertEquals(filterId, sameFilterId);
		assertEquals(templateId, sameTemplateId);
		// Set equality needs each wrapper's hashCode to agree with equals, not equals alone.
		assertEquals(new HashSet<Object>(Arrays.asList(filterId, templateId)), new HashSet<Object>(Arrays.asList(sameFilterId, sameTemplateId)));
	}

	@Test
	public void legacyLogCountsCarriageReturnSeparatedSegments() {
		LegacyReadAuditLog log = new LegacyReadAuditLog();
		// Two carriage returns with no trailing one split this into three segments, so the
		// expected length is 3.
		log.setResponse("MSH|1\rPID|2\rOBX|3");
		assertEquals(3, log.getResponseLength());
	}

	private static List<Object> values(AbstractAuditLog aLog) {
		return Arrays.<Object>asList(aLog.getStartTime(), aLog.getEndTime(), aLog.getRequestId(),
				aLog.getSendingApplication(), aLog.getClientId(), aLog.getFilterRequest());
	}
}
