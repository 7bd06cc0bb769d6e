package gov.va.med.cds.audit;

import gov.va.med.cds.audit.persistence.AuditLogPersistenceManagerInterface;
import gov.va.med.cds.audit.persistence.CdsAuditClobStore;
import gov.va.med.cds.audit.persistence.CdsAuditClobStoreInterface;
import gov.va.med.cds.audit.persistence.PathwaysAuditClobStore;
import gov.va.med.cds.exception.AuditClobStoreException;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.util.LogMessageUtil;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.StringUtils;

/**
 * Contains the methods associated with the Read and Write CDS audit process.
 */
public class VhimRequestAuditLogger implements VhimRequestAuditLoggerInterface {

	/** Commons Logging instance. */
    private static Log logger = LogFactory.getLog(VhimRequestAuditLogger.class);

    private final String CLIENT_NAME_ELEMENT = "clientName";
    private final String CLIENT_REQUEST_TM_ELEMENT = "clientRequestInitiationTime";

	private ReadAuditFactoryInteface readAuditFactory = null;

	private String cdsAppName;
	
	private AuditLogPersistenceManagerInterface auditLogPersistenceManager;

	private CdsAuditClobStoreInterface auditClobStore;
	
	// Regular expressions bounding element values in the write request.
    private String sendingFacilityStartElement;
    
    private String sendingFacilityEndElement;
    
    private String messageDateTimeStartElement;
    
    private String messageDateTimeEndElement;
	
	private List<String> haTemplateIdList;
	
	private List<String> pathwaysCreateTemplateIdList;

	private List<String> vhimWriteClientSendingFacilityIdList;
	
	
	@Override
	public void auditReadRequest(String aTemplateId, String aFilterRequest,
			String aFilterId, String aRequestId, long aStartTime,
			String aResponse, String aSamlToken) {
        // Client id is passed as null on this interface path.
        auditReadRequest(null, aTemplateId, aFilterRequest, aFilterId, aRequestId, aStartTime,
                aResponse, aSamlToken);
	}

	public void auditReadRequest(String aClientId, String aTemplateId, String aFilterRequest,
			String aFilterId, String aRequestId, long aStartTime,
			String aResponse, String aSamlToken) {

        // Prep Audit log for persistence.
        AbstractAuditLog auditLog = readAuditFactory.createAuditLog(
        		aClientId,
        		aTemplateId, 
        		aFilterRequest,
        		aFilterId,
        		aRequestId, 
        		aStartTime,
        		aResponse, 
        		aSamlToken); // Audit log.
        
        // Persist the notification/Audit log entry.
        try {
			// Storage failures are logged and swallowed, so auditing never fails a read. The write
			// path at the bottom rethrows instead.
			auditLogPersistenceManager.storeAuditLog(auditLog);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(ErrorCodeEnum.CDS_AUDIT_LOG_ERROR.getClientMessage()).append(" ").append(e.getMessage()); 
			if (logger.isErrorEnabled()) {
				logger.error(LogMessageUtil.buildMessage(null, aRequestId, cdsAppName, sb.toString()));
			}
		}
	}

	/**
	 * Audit the write request.
	 * @param aTemplateId the CDS template used for this request.
	 * @param aWriteRequest the write requesting being submitted for audit capture.
	 * @param aRequestId the request ID.
	 * @param aSamlToken the SAML token of the requester.
	 */
	@Override
	public void auditWriteRequest(
			String aTemplateId, 
			String aWriteRequest,
			String aRequestId,
			String aSamlToken) {
		
		// Set the non-populated variables to something.
		if (!StringUtils.hasText(aTemplateId)) {
			// Placeholders keep every stored column non-empty when the caller supplies no text.
			aTemplateId="<<templateId>>";
		}
		
		// Request Id.
		if (!StringUtils.hasText(aRequestId)) {
			aRequestId="<<requestId>>";
		}
		
		// Request payload.
		if (!StringUtils.hasText(aWriteRequest)) {
			aWriteRequest="<<request>>";
		}
		
		// Extract the sending facility Id.
		String sendingFacility=
				getElementValue(
						aWriteRequest, 
						sendingFacilityStartElement, 
						sendingFacilityEndElement);
		if (!StringUtils.hasText(sendingFacility)) {
			sendingFacility="<<StationNumber>>";
		}
		
		// Message type placeholder.
		String messageType ="<<SendingApp>>";
		
		// Extract the message date/time.
		String updateDateTime =
				getElementValue(
						aWriteRequest, 
						messageDateTimeStartElement, 
						messageDateTimeEndElement);
		if (!StringUtils.hasText(updateDateTime)) {
			updateDateTime="<<updateDateTime>>";
		}
		
	
        // Parse failures are ignored and leave clientName and clientRequestInitiationTime null.
        // For example, the "<<request>>" placeholder is not XML.
        Document requestDoc = null;
        String clientName = null;
        String clientRequestInitiationTime = null;
        
		try {
		    // Parse with external entities and external DTDs disabled.
		    SAXReader reader = new SAXReader();
		    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    requestDoc = reader.read(new StringReader(aWriteRequest));
		    // Finds the first element of that name anywhere in the document, not only among the
		    // root's children.
		    clientName = getElementValue(requestDoc, CLIENT_NAME_ELEMENT); 
		    
		    
		    clientRequestInitiationTime = getElementValue(requestDoc, CLIENT_REQUEST_TM_ELEMENT);
		}
		catch (Exception e) {
		    // Ignore errors.
		}
		
		try {

             // pathwaysCreateTemplateIdList must be injected. A null list raises
             // NullPointerException here, which is reported below as AuditClobStoreException.
             if (pathwaysCreateTemplateIdList.contains(aTemplateId)) {
            	 // Pathways request.
            	 PathwaysAuditClobStore pathwaysAuditClobStore = new PathwaysAuditClobStore(
    					 aRequestId,
    					 sendingFacility,
    					 aWriteRequest, // Request clob.
    					 updateDateTime,
    					 messageType,
    					 aTemplateId,
    					 clientName, // Pathways client name
    					 clientRequestInitiationTime, // Pathways client request initiation time
    					 aSamlToken);   // Pathways SAML token
            	 auditClobStore.persistPathwaysAuditClob(pathwaysAuditClobStore);
            }
             else { // Non-pathways write request.
        	    // Prep audit data cache.
        	    CdsAuditClobStore auditClob = new CdsAuditClobStore(
				 aRequestId,
 				 sendingFacility,
				 aWriteRequest, // Request clob.
				 updateDateTime,
				 messageType,
				 aTemplateId,
                 clientName,
                 clientRequestInitiationTime
				 );
			    auditClobStore.persistCdsAuditClob(auditClob);
             }
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(ErrorCodeEnum.CDS_AUDIT_CLOB_STORE_ERROR.getClientMessage()).append(" ").append(e.getMessage()); 
			String msgString = sb.toString();
			if (logger.isErrorEnabled()) {
				logger.error(LogMessageUtil.buildMessage(null, aRequestId, cdsAppName, msgString));
			}
			// Unlike the read path, write-audit failures are rethrown so the caller sees them.
			throw new AuditClobStoreException(ErrorCodeEnum.CDS_AUDIT_CLOB_STORE_ERROR, msgString);
		}
	}
	
	

	
	 /**
  * Returns the String matching the pattern. 
  * @param aRequest the write request to be parsed.
  * @param aStartReqEx the beginning portion of the regular expression.
  * @param aEndReqEx the end portion of the regular expression.
  * @return the matching substring.
  */
private String getElementValue(String aRequest, String aStartReqEx, String aEndReqEx) {
  // Returns the text between the end of the first start match and the next end match after it.
  // With start "<sendingFacility>" and end "</sendingFacility>",
  // "<a><sendingFacility>500</sendingFacility>" gives "500". It returns null if either match is
  // missing. Matching ignores case.
  String returnString = null;
  Pattern pattern = Pattern.compile(aStartReqEx, Pattern.CASE_INSENSITIVE);
  Matcher matcher = pattern.matcher(aRequest);
  int searchPosition = 0;
  if (matcher.find()) {
   searchPosition = matcher.end();
  }
  pattern = Pattern.compile(aEndReqEx, Pattern.CASE_INSENSITIVE);
  matcher = pattern.matcher(aRequest);
  // searchPosition > 0 rejects a start match ending at index 0, so such a match is treated as not
  // found.
  if (searchPosition>0 && matcher.find(searchPosition)) {
   returnString = aRequest.substring(searchPosition, matcher.start());
  }
  return returnString;
 }
 
 
 /**
  * Returns the text of the first element with the given name anywhere in the document.
  * @param aDocument the document to search.
  * @param aElement the element name.
  * @return the element text, or null if the element is absent.
  */
 private String getElementValue(Document aDocument, String aElement) {
     // The name is inserted into the XPath unescaped. It is only called with the element-name
     // constants.
     Element targetElement = (Element) aDocument.selectSingleNode(String.format("//%s", aElement));
     if (targetElement != null) {
         return targetElement.getText();
     }
     else {
         return null;
     }
 }
 
	public void setAuditLogPersistenceManager(AuditLogPersistenceManagerInterface anAuditLogPersistenceManager) {
		this.auditLogPersistenceManager = anAuditLogPersistenceManager;
	}

	public void setCdsAuditClobStore(CdsAuditClobStoreInterface aCdsAuditClobStore) {
		this.auditClobStore = aCdsAuditClobStore;
	}

	public void setSendingFacilityStartElement(String aSendingFacilityStartElement) {
		this.sendingFacilityStartElement = aSendingFacilityStartElement;
	}

	public void setSendingFacilityEndElement(String aSendingFacilityEndElement) {
		this.sendingFacilityEndElement = aSendingFacilityEndElement;
	}

	public void setMessageDateTimeStartElement(String aMessageDateTimeStartElement) {
		this.messageDateTimeStartElement = aMessageDateTimeStartElement;
	}

	public void setMessageDateTimeEndElement(String aMessageDateTimeEndElement) {
		this.messageDateTimeEndElement = aMessageDateTimeEndElement;
	}

	public void setCdsAppName(String aCdsAppName) {
		this.cdsAppName = aCdsAppName;
	}

	public List<String> getHaTemplateIdList() {
		return haTemplateIdList;
	}

	public void setHaTemplateIdList(List<String> aHaTemplateIdList) {
		haTemplateIdList = aHaTemplateIdList;
	}

	public void setReadAuditFactory(ReadAuditFactoryInteface aReadAuditFactory) {
		readAuditFactory = aReadAuditFactory;
	}

	public void setVhimWriteClientSendingFacilityIdList(List<String> aVhimWriteClientSendingFacilityIdList) {
		vhimWriteClientSendingFacilityIdList = aVhimWriteClientSendingFacilityIdList;
	}
	public void setPathwaysCreateTemplateIdList(List<String> aPathwaysCreateTemplateIdList) {
		pathwaysCreateTemplateIdList = aPathwaysCreateTemplateIdList;
	}
}
