/*
 * Getters and setters for the three strings of a person identifier: identity, assigning facility
 * and assigning authority.
 */
package gov.va.med.cds.vdm;

public interface PersonIdentifierInterface {
	String getIdentity();

	void setIdentity(String identity);

	String getAssigningFacility();

	void setAssigningFacility(String assigningFacility);

	String getAssigningAuthority();

	void setAssigningAuthority(String assigningAuthority);
	}
