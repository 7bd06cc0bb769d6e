/*
 * Records one read request for auditing: client and template/filter identifiers, the filter XML,
 * the response, and start and end times in milliseconds. Subclasses supply only getResponseLength,
 * which decides how responses are counted. getDebugInfo renders the fields as tab-indented "key =>
 * value" lines, then "key -> value" lines after log_information. setDebugInfo parses that text
 * back through parseDebugInfo. Template and filter setters write both this object's wrappers and
 * the attached ClientMapping. setFilterRequest parses the filter XML and copies clientName and
 * clientRequestInitiationTime from it, overwriting any client id set earlier.
 */
package gov.va.med.cds.audit;

import gov.va.med.cds.util.DateTimeUtil;

import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AbstractAuditLog implements Serializable {

    private static final Log logger = LogFactory.getLog(AbstractAuditLog.class);

    private static final long serialVersionUID = 1L;

    protected final static String ADD_NEW_LINE = "\n";

    protected final static String ADD_TAB = "\t";

    protected final static String ADD_DOUBLE_TAB = ADD_TAB + ADD_TAB;

    private final static String DOMAIN_NAME = "CDS v3.x";    

    private Long auditLogId;
        
    private Date localTime;
    
    /**
     * Taken when the instance is constructed, not when the request ends; setIsoLocalTime or
     * setDebugInfo can replace it.
     */
    protected String isoLocalTime = DateTimeUtil.getCurrentISOTime();
    
    private ClientMapping clientMapping;

    private String clientId;

    private String clientRequestInitiationTime;
    
    private TemplateIdWrapper templateId = new TemplateIdWrapper();

    protected String filterRequest;
        
    private FilterIdWrapper filterId = new FilterIdWrapper();

    private String facility;
    
    private String response;
        
    //time in milliseconds
    protected long startTime;

    protected long endTime;

    private long milliseconds;

    //unique request identifier
    protected String requestId;
    
    protected String sendingApplication;
    
    protected String debugInfo;
        
    /**
     * -1 means not yet computed; the getter fills it on first call and keeps it, so a later
     * setResponse does not change it.
     */
    private int responseSize = -1;    
    
    private int responseLength = -1; 

    private String machine;
    
    private String appName;

    private String samlToken;
    
    public void setSamlToken(String aSamlToken){
    	samlToken = aSamlToken;
    }
    
    public String getSamlToken(){    	
    	return samlToken;
    }

    /**
     * Get response Size in bytes
     * @return
     */
    public int getResponseSize() {
        if (responseSize < 0) {
            // Counts bytes in the platform default charset, so a multi-byte character such as an
            // accented letter counts as 2 in UTF-8; a null response gives 0.
            responseSize = response != null ? response.getBytes().length
                : 0;
        }
        return responseSize;
    }
    
    
    /**
     * Set responseSize, in bytes
     * @param aResponseSize
     */
    public void setResponseSize(int aResponseSize) {
        responseSize = aResponseSize;
    }
    
    public int getResponseLength() {
        if (responseLength < 0) {
            // The subclass decides what a unit is; the result is cached like responseSize, with -1
            // as the not-computed marker.
            responseLength = getResponseLength(response);
        }
        return responseLength;
    }
    
    public void setResponseLength(int aResponseLength) {
        responseLength = aResponseLength;
    }

    public String getMachine() {
        // The host name is looked up once and cached; if the lookup fails the field stays null and
        // the next call tries again.
        if (this.machine == null) {
            try {
                machine = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException uhEx) {
                //ignore
            }
        }
        return machine;
    }
    
    public void setMachine(String aMachine) {
        this.machine = aMachine;
    }
    
    public Long getAuditLogId() {
        return auditLogId;
    }
    
    private void setAuditLogId(Long anAuditLogId) {
        auditLogId = anAuditLogId;
    }
    
    //format a String containing audit detail debug info suitable for log file
    public String getDebugInfo() {
        StringBuilder auditInfo = new StringBuilder();        
        auditInfo.append("Server " + DOMAIN_NAME + " ==> Audit detail: ");
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_TAB).append("domain => ").append(DOMAIN_NAME);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_TAB).append("start_milliseconds => ").append(
            startTime);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_TAB).append("milliseconds => ").append(
            getMilliseconds());
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_TAB).append("ISO_localtime => ").append(
            isoLocalTime);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_TAB).append("log_information => ").append(
            ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("startTime -> ").append(
            startTime);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("sendingApplication -> ").append(
            sendingApplication);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("originalMessageControlId -> ")
            .append(requestId);
        auditInfo.append(ADD_NEW_LINE);
        // Written with no value, so parseDebugInfo reads it back as an empty string.
        auditInfo.append(ADD_DOUBLE_TAB).append("requesterString -> ");
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("requestMsg -> ").append(
            filterRequest);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("receivingApplication -> ")
            .append(DOMAIN_NAME);
        auditInfo.append(ADD_NEW_LINE);
        auditInfo.append(ADD_DOUBLE_TAB).append("completionTime -> ").append(Long
            .toString(endTime));
        auditInfo.append(ADD_NEW_LINE);
        // Emitted last, but setDebugInfo does not read it back.
        auditInfo.append(ADD_DOUBLE_TAB).append("samlToken -> ").append(samlToken);
        debugInfo = auditInfo.toString();
        return debugInfo;
    }

    /**
     * Set a text string that has been formated in the same fashion as the
     * value returned by {@link AbstractAuditLog#getDebugInfo()}. The set
     * of attributes from the formated string will then be parsed and applied to
     * the instance of {@link AbstractAuditLog}.
     *
     * @param aDebugInfo
     */
    public void setDebugInfo(String aDebugInfo) {
        this.debugInfo = aDebugInfo;
        Map<String, String> debugInfoMap = parseDebugInfo(aDebugInfo);
        // parseLong throws NumberFormatException if the text lacks this key or its value is not
        // numeric, before any later field is set.
        setStartTime(Long
            .parseLong(debugInfoMap.get("start_milliseconds")));
        setMilliseconds(Long.parseLong(debugInfoMap
            .get("milliseconds")));
        setIsoLocalTime(debugInfoMap.get("ISO_localtime"));
        setSendingApplication(debugInfoMap.get("sendingApplication"));
        setRequestId(debugInfoMap.get("originalMessageControlId"));
        // This also parses the request as XML, resetting clientId and clientRequestInitiationTime
        // from it, and throws IllegalArgumentException on malformed XML.
        setFilterRequest(debugInfoMap.get("requestMsg"));
        setEndTime(Long.parseLong(debugInfoMap.get("completionTime")));
    }

    public String getDomainName() {
        return DOMAIN_NAME;
    }
    
    public ClientMapping getClientMapping() {
        return clientMapping;
    }
    
    public void setClientMapping(ClientMapping aClientMapping) {
        clientMapping = aClientMapping;
    }
    
    public String getFilterId() {
        return filterId.getFilterId();
    }
    
    public String getClientId() {
        return clientId;
    }
    
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    public FilterIdWrapper getFilterIdWrapper() {
        return filterId;
    }
    
    public String getTemplateId() {
        return templateId.getTemplateId();
    }
    
    public TemplateIdWrapper getTemplateIdWrapper() {
        return templateId;
    }
    
    public void setFilterIdWrapper(FilterIdWrapper aFilterIdWrapper) {
        filterId = aFilterIdWrapper;
    }

    public void setTemplateIdWrapper(TemplateIdWrapper aTemplateIdWrapper) {
        templateId = aTemplateIdWrapper;
    }
    
    public void setTemplateId(String aTemplateId) {
        templateId.setTemplateId(aTemplateId);
        // With no mapping yet, one is created holding only the template id; setFilterId later
        // fills its filter id, so either call order leaves both ids set.
        if (clientMapping == null) {
            clientMapping = new ClientMapping(null, aTemplateId);
        } else {
            clientMapping.setTemplateId(aTemplateId);
        }
    }
    
    public String getFilterRequest() {
        return filterRequest;
    }
    
    public void setFilterRequest(String filterRequest) {
        this.filterRequest = filterRequest;
        try {
            Document filterDocument = parseFilterDocument(filterRequest);
            // Replaces the client id with the root's clientName child text, so a value given
            // earlier to setClientId does not survive this call.
            setClientId(filterDocument.getRootElement().elementTextTrim("clientName"));
            setClientRequestInitiationTime(filterDocument.getRootElement().elementTextTrim("clientRequestInitiationTime"));
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Filter request document is not valid XML.",  e);
        }
    }

    private static Document parseFilterDocument(String aText) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // Turns off external general and parameter entities and external DTD loading, so
            // references in the request are not fetched.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A reader that rejects one of these features fails the parse here, and
            // setFilterRequest turns it into IllegalArgumentException.
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(aText));
    }
    
    public void setFilterId(String aFilterId) {
        filterId.setFilterId(aFilterId);
        if (clientMapping == null) {
            clientMapping = new ClientMapping(aFilterId, null);
        } else {
            clientMapping.setFilterId(aFilterId);
        }
    }

    public String getRequestId() {
        return requestId;
    }
    
    public void setRequestId(String aRequestId) {
        this.requestId = aRequestId;
    }
    
    public String getResponse() {
        return response;
    }
    
    public void setResponse(String aResponse) {
        response = aResponse;
    }

    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(long aStartTime) {
        this.startTime = aStartTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long aEndTime) {
        this.endTime = aEndTime;
    }

    public String getFacility() {
        return facility;
    }
    
    public void setFacility(String aFacility) {
        facility = aFacility;
    }
    
    public String getIsoLocalTime() {
        return isoLocalTime;
    }
    
    public void setIsoLocalTime(String aIsoLocalTime) {
        isoLocalTime = aIsoLocalTime;
    }
    
    public Date getLocalTime() {
        return localTime;
    }
    
    public void setLocalTime(Date aLocalTime) {
        localTime = aLocalTime;
    }
    
    public long getMilliseconds() {
        // Always derived from the two timestamps, e.g. start 1000 and end 1250 give 250, replacing
        // any value passed to setMilliseconds.
        milliseconds = endTime - startTime;
        return milliseconds;
    }

    public void setMilliseconds(long aMilliseconds) {
        milliseconds = aMilliseconds;
    }
    
    public String getSendingApplication() {
        return sendingApplication;
    }
    
    public void setSendingApplication(String aSendingApplication) {
        this.sendingApplication = aSendingApplication;
    }

    /**
     * This method interprets the text of the debugInfo and assigns
     * the values to the map. If a line has no value then the value of the
     * corresponding key will be an empty string. Lines before the
     * log_information line are split on "=>", lines after it on "->". A line
     * that does not start with a key and the delimiter continues the value
     * before it, as the lines of a multi-line requestMsg do.
     * 
     * @param aDebugInfo
     */
    protected Map<String, String> parseDebugInfo(String aDebugInfo) {
        Map<String, String> data = new Hashtable<String, String>();
        String delim = "=>";        
        // Drops everything up to and including "Audit detail: ", so the header line with "Server"
        // is gone before splitting.
        aDebugInfo = aDebugInfo.substring(aDebugInfo
            .indexOf("Audit detail: ")
            + ("Audit detail: ").length());               

        String[] infos = aDebugInfo.split("\n");
        // Last key seen, so continuation lines know which value to extend; null until the first
        // key line.
        String key = null;
        for(String info : infos) {
            String line = info;
            info = info.trim();
            if(info.startsWith("Server")) {
                continue;
            } else if(info.startsWith("log_information")) {
               // From here on keys are split on "->" rather than "=>", matching the two sections
               // getDebugInfo writes.
               delim = "->";
               continue;                
            } else if(key != null && !info.matches("\\w+ *" + delim + ".*")) {
                data.put(key, data.get(key) + ADD_NEW_LINE + line);
            } else {
                // E.g. "milliseconds => 250" splits into "milliseconds " and " 250", stored as
                // milliseconds=250. "requesterString ->" splits into one part and stores an empty
                // value. A value containing the delimiter again splits into more than two parts
                // and is also stored empty.
                String[] arr = info.split(delim);
                key = arr[0].trim();
                data.put(key, arr.length == 2 ? arr[1].trim() : "");
            }
        }                          
        return data;
    }
    
    /**
     * Return length or number of messages in the response
     * @param aResponse
     * @return
     */
    protected abstract int getResponseLength(String aResponse);
    

    public void setAppName(String anAppName) {
          this.appName = anAppName;
      }
      
    public String getAppName() {
        return appName;
    }
    
    public String getClientRequestInitiationTime() {
        return clientRequestInitiationTime;
    }
    
    public void setClientRequestInitiationTime(String aClientRequestInitiationTime) {
        clientRequestInitiationTime = aClientRequestInitiationTime;
    }
    
}
