/*
 * Get and set accessors for the request id and template id of clinical data.
 */
package gov.va.med.cds.vdm;

public interface ClinicalDataInterface {

	void setRequestId(String aId);

	String getRequestId();

	void setTemplateId(String aTemplateId);

	String getTemplateId();
	}
