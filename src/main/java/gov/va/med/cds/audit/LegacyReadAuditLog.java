package gov.va.med.cds.audit;

public class LegacyReadAuditLog extends AbstractAuditLog{

    private static final long serialVersionUID = 1;

	@Override    
	protected int getResponseLength(String aResponse){
		int returnReponseLength=0;
    	if(aResponse != null){  		    	    
            String regex = "\r";           	
            String[] numLines = aResponse.split(regex);  
            returnReponseLength=numLines.length;
    	}
    return returnReponseLength;		
	}
}
