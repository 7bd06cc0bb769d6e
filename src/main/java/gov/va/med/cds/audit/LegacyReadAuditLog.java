/*
 * Audit log for legacy reads that counts a response by its carriage-return-separated segments.
 */
package gov.va.med.cds.audit;

public class LegacyReadAuditLog extends AbstractAuditLog{

    private static final long serialVersionUID = 1;

	@Override    
	protected int getResponseLength(String aResponse){
		int responseLength=0;
    	if(aResponse != null){  		    	    
            // E.g. "a\rb\rc" gives 3; "a\r" gives 1, since split drops trailing empty parts; an
            // empty string gives 1.
            responseLength=aResponse.split("\r").length;
    	}
    return responseLength;		
	}
}
