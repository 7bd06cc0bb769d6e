/*
 * Get and set accessors for a Long internal id on clinical patient data.
 */
package gov.va.med.cds.vdm;

public interface ClinicalPatientDataInterface {

	Long getInternalId();
	void setInternalId(Long aInternalId);
	}
