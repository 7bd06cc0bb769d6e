/*
 * Holds the audit record for one Pathways read request and its response. getDebugInfo writes the
 * fields into a tab-indented text block, and setDebugInfo parses that block back through
 * parseDebugInfo. setFilterRequest parses the filter XML to fill in clientId and
 * clientRequestInitiationTime. setTemplateId and setFilterId keep the id wrappers and the
 * ClientMappingPathways in step, and the first of them creates the mapping. Elapsed milliseconds
 * and response size are worked out again on every getter call, and so is response length whenever
 * a response is present, so values passed to their setters are replaced.
 */
package gov.va.med.cds.audit;

import gov.va.med.cds.util.DateTimeUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class VhimReadPathwaysResponseAuditLog extends AbstractAuditLog {

    /** Commons Logging instance. */
    @SuppressWarnings("unused")
    private static final Log logger = LogFactory
            .getLog(VhimReadPathwaysResponseAuditLog.class);

    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;

    protected static final String ADD_NEW_LINE = "\n";

    protected static final String ADD_TAB = "\t";

    protected static final String ADD_DOUBLE_TAB = "\t\t";

    private static final String PATHWAYS_DOMAIN_NAME = "PATHWAYS 1.x";
    /**
     * Only its own getter and setter use this field; getDomainName and getDebugInfo use the
     * constant instead.
     */
    private String pathwaysDomainName = VhimReadPathwaysResponseAuditLog.PATHWAYS_DOMAIN_NAME;

    private Long auditLogId;

    private Date localTime;

    /**
     * Taken when the object is constructed, and replaced only through setIsoLocalTime or
     * setDebugInfo.
     */
    protected String isoLocalTime = DateTimeUtil.getCurrentISOTime();

    private ClientMappingPathways clientMappingPathways;

    protected String clientId;

    protected String clientRequestInitiationTime;

    private TemplateIdWrapper templateIdWrapper = new TemplateIdWrapper();

    private FilterIdWrapper filterIdWrapper = new FilterIdWrapper();

    protected String filterRequest;

    /**
     * getClientMappingId and setClientMappingId go to clientMappingPathways rather than to this
     * field.
     */
    protected Long clientMappingId;

    private String facility;

    private String response;

    protected long startTime;

    protected long endTime;

    private long milliseconds;

    protected String requestId;

    protected String sendingApplication;

    protected String debugInfo;

    /**
     * Holds -1 until getResponseSize or setResponseSize assigns a value.
     */
    private int responseSize = -1;

    /**
     * Holds -1 until a response is counted or setResponseLength is called.
     */
    private int responseLength = -1;

    private String appName;

    @Override
    public String getDebugInfo() {
        // The layout is a header line, then one-tab "key => value" lines, then "log_information",
        // then two-tab "key -> value" lines; parseDebugInfo depends on this exact shape and on the
        // switch of delimiter after log_information.
        StringBuilder auditInfo = new StringBuilder();

        auditInfo.append("Server " + VhimReadPathwaysResponseAuditLog.PATHWAYS_DOMAIN_NAME + " ==> Audit detail: ");
        auditInfo.append('\n').append('\t');
        auditInfo.append("domain => ").append(VhimReadPathwaysResponseAuditLog.PATHWAYS_DOMAIN_NAME);
        auditInfo.append('\n').append('\t');
        auditInfo.append("start_milliseconds => ").append(startTime);
        auditInfo.append('\n').append('\t');
        // getMilliseconds stores and returns endTime minus startTime, so a value set earlier
        // through setMilliseconds never appears here.
        auditInfo.append("milliseconds => ").append(getMilliseconds());
        auditInfo.append('\n').append('\t');
        auditInfo.append("ISO_localtime => ").append(isoLocalTime);
        auditInfo.append('\n').append('\t');
        auditInfo.append("log_information => ");
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("startTime -> ").append(startTime);
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("sendingApplication -> ").append(sendingApplication);
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("originalMessageControlId -> ").append(requestId);
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("requesterString -> ");
        auditInfo.append('\n').append('\t').append('\t');
        // A multi-line filter request is written as it is; parseDebugInfo rejoins its extra lines
        // under requestMsg.
        auditInfo.append("requestMsg -> ").append(filterRequest);
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("receivingApplication -> ").append(VhimReadPathwaysResponseAuditLog.PATHWAYS_DOMAIN_NAME);
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("completionTime -> ").append(Long.toString(endTime));
        auditInfo.append('\n').append('\t').append('\t');
        auditInfo.append("samlToken -> ").append(getSamlToken());

        // The rendered text is also kept in debugInfo, which replaces whatever setDebugInfo stored
        // before.
        debugInfo = auditInfo.toString();

        return debugInfo;
    }

    @Override
    public void setDebugInfo(String aDebugInfo) {
        // The keys start_milliseconds, milliseconds and completionTime must be present and
        // numeric, or Long.parseLong throws NumberFormatException.
        debugInfo = aDebugInfo;

        Map<String, String> debugInfoMap = parseDebugInfo(aDebugInfo);

        setStartTime(Long.parseLong(debugInfoMap.get("start_milliseconds")));
        // This value lasts only until the next getMilliseconds call, which recomputes it from the
        // end and start times.
        setMilliseconds(Long.parseLong(debugInfoMap.get("milliseconds")));
        setIsoLocalTime(debugInfoMap.get("ISO_localtime"));
        setSendingApplication(debugInfoMap.get("sendingApplication"));
        setRequestId(debugInfoMap.get("originalMessageControlId"));

        // setFilterRequest parses requestMsg as XML and also sets clientId; if the parse fails it
        // throws IllegalArgumentException, and endTime is then left unset.
        setFilterRequest(debugInfoMap.get("requestMsg"));
        setEndTime(Long.parseLong(debugInfoMap.get("completionTime")));
    }

    /**
     * Parses XML text with external entities and external DTDs disabled.
     */
    private static Document parseXml(String aXml) throws DocumentException {
        // The features are set before read so the reader refuses external entities and DTDs; a
        // SAXException from setFeature is wrapped so callers handle only DocumentException.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(aXml));
    }

    @Override
    protected int getResponseLength(String aResponse) {

        // Reset first so each call counts from zero; a null response returns 0 and leaves the
        // field at 0.
        responseLength = 0;

        if (aResponse != null) {
            try {
                Document document = parseXml(aResponse);
                Element rootElement = document.getRootElement();

                // Two shapes are counted: a root holding a patients list of patient elements, or a
                // root holding a single patient.
                Element patientsElement = rootElement.element("patients");
                if (patientsElement != null) {
                    // Each patient adds its descendant exams, exam requests, appointments,
                    // releases of information and clinical reminders, plus its direct
                    // nonVeteranEmployees children; a patient with 2 exams and 1 appointment adds
                    // 3.
                    for (Iterator<Element> i = patientsElement.elementIterator("patient"); i.hasNext();) {
                        Element patientElement = i.next();
                        responseLength += patientElement.selectNodes(".//exams/exam").size();
                        responseLength += patientElement.selectNodes(".//examRequests/examRequest").size();
                        responseLength += patientElement.selectNodes(".//appointments/appointment").size();
                        responseLength += patientElement.selectNodes(".//releasesOfInformation/releaseOfInformation").size();
                        responseLength += patientElement.selectNodes(".//clinicalReminders/clinicalReminder").size();
                        responseLength += patientElement.selectNodes("nonVeteranEmployees").size();
                    }
                } else {
                    Element patientElement = rootElement.element("patient");
                    if (null != patientElement){
                        // These paths start with "//", so they search the whole document, not just
                        // this patient; the patient element only decides whether counting happens.
                        // Each union counts both the item nodes and the error nodes.
                        responseLength += patientElement.selectNodes("//clinicalDocumentSigner/additionalSigners/additionalSigner|//clinicalDocumentSigner/error").size();
                        responseLength += patientElement.selectNodes("//facilityConsults/facilityConsult/consults/consult|//facilityConsults/facilityConsult/error").size();
                        responseLength += patientElement.selectNodes("//rxActivityLogs").size();
                    }
                }
            } catch (DocumentException e) {
                // Unparseable response text becomes an IllegalArgumentException with the parse
                // error as its cause.
                throw new IllegalArgumentException("Invalid document string passed in.", e);
            }
        }

        return responseLength;
    }

    @Override
    public int getResponseLength() {

        // While a response is set, the XML is parsed again on every call, which overwrites any
        // value given to setResponseLength.
        if (response != null) {
            return getResponseLength(response);
        } else {

            return responseLength;
        }
    }

    @Override
    public int getResponseSize() {
        // The size is the byte count under the platform default charset, and 0 when there is no
        // response.
        responseSize = (getResponse() != null ? getResponse().getBytes().length : 0);

        return responseSize;
    }

    @Override
    public void setResponseLength(int aResponseLength) {
        responseLength = aResponseLength;
    }

    @Override
    public void setResponseSize(int aResponseSize) {
        responseSize = aResponseSize;
    }

    public String getPathwaysDomainName() {
        return pathwaysDomainName;
    }

    public void setPathwaysDomainName(String aPathwaysDomainName) {
        this.pathwaysDomainName = aPathwaysDomainName;
    }

    @Override
    public Long getAuditLogId() {
        return auditLogId;
    }

    private void setAuditLogId(Long anAuditLogId) {
        this.auditLogId = anAuditLogId;
    }

    @Override
    public long getMilliseconds() {
        milliseconds = endTime - startTime;

        return milliseconds;
    }

    @Override
    public void setMilliseconds(long aMilliseconds) {
        milliseconds = aMilliseconds;
    }

    /**
     * Default constructor.
     */
    public VhimReadPathwaysResponseAuditLog() {

    }

    @Override
    public String getDomainName() {
        return VhimReadPathwaysResponseAuditLog.PATHWAYS_DOMAIN_NAME;
    }

    public ClientMappingPathways getClientMappingPathways() {
        return clientMappingPathways;
    }

    public void setClientMappingPathways(ClientMappingPathways aClientMappingPathways) {
        clientMappingPathways = aClientMappingPathways;
    }

    @Override
    public String getFilterId() {
        return filterIdWrapper.getFilterId();
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String aClientId) {
        clientId = aClientId;
    }

    public Long getClientMappingId() {
        // clientMappingPathways must already be set, directly or through setTemplateId or
        // setFilterId, or this throws NullPointerException.
        return clientMappingPathways.getClientMappingId();
    }

    public void setClientMappingId(Long aClientMappingId) {
        clientMappingPathways.setClientMappingId(aClientMappingId);
    }

    @Override
    public String getTemplateId() {
        return templateIdWrapper.getTemplateId();
    }

    @Override
    public void setTemplateId(String aTemplateId) {
        templateIdWrapper.setTemplateId(aTemplateId);
        // The first id that is set creates the mapping with the filter id null; a later
        // setFilterId fills it in on the same object.
        if (clientMappingPathways == null) {
            clientMappingPathways = new ClientMappingPathways(null, aTemplateId);
        } else {
            clientMappingPathways.setTemplateId(aTemplateId);
        }
    }

    @Override
    public void setFilterId(String aFilterId) {
        filterIdWrapper.setFilterId(aFilterId);

        // Same as setTemplateId, except that a mapping created here starts with a null template
        // id.
        if (clientMappingPathways == null) {
            clientMappingPathways = new ClientMappingPathways(aFilterId, null);
        } else {
            clientMappingPathways.setFilterId(aFilterId);
        }
    }

    @Override
    protected Map<String, String> parseDebugInfo(String aDebugInfo) {

        Map<String, String> data = new Hashtable<String, String>();

        String delim = "=>";

        // Everything up to the header is dropped; if the header is missing, indexOf returns -1, so
        // substring starts at -1 + 14 = 13 and the first 13 characters are cut.
        aDebugInfo = aDebugInfo.substring(aDebugInfo.indexOf("Audit detail: ") + "Audit detail: ".length());

        // A line that does not start with a key and the delimiter continues the value before it,
        // so a multi-line value such as a pretty-printed requestMsg is kept whole.
        String[] infos = aDebugInfo.split("\n");
        // Holds the last key read, so continuation lines know which value to extend.
        String key = null;

        for (String info : infos) {
            String line = info;
            // The empty rest of the header line is stored under the key "" with value "".
            info = info.trim();

            // Skips the header line, which carries no key.
            if (info.startsWith("Server")) {
                continue;
            }

            // The delimiter switch is one-way. Every key line after log_information is split on "->".
            if (info.startsWith("log_information")) {
                // After this point, key lines are recognised only with "->"; the log_information
                // line itself stores nothing.
                delim = "->";
            } else if (key != null && !info.matches("\\w+ *" + delim + ".*")) {
                // The raw untrimmed line is appended, so the indentation of a multi-line value is
                // kept.
                data.put(key, data.get(key) + ADD_NEW_LINE + line);
            } else {
                String[] arr = info.split(delim);

                key = arr[0].trim();
                // A key with nothing after the delimiter, such as "requesterString ->", stores an
                // empty string, so no null value ever reaches the Hashtable.
                data.put(key, (arr.length == 2 ? arr[1].trim() : ""));
            }

        }

        return data;
    }

    @Override
    public Date getLocalTime() {
        return localTime;
    }

    @Override
    public void setLocalTime(Date aLocalTime) {
        this.localTime = aLocalTime;
    }

    @Override
    public String getFacility() {
        return facility;
    }

    @Override
    public void setFacility(String aFacility) {
        this.facility = aFacility;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getIsoLocalTime() {
        return isoLocalTime;
    }

    @Override
    public void setIsoLocalTime(String isoLocalTime) {
        this.isoLocalTime = isoLocalTime;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(String aRequestId) {
        requestId = aRequestId;
    }

    @Override
    public String getSendingApplication() {
        return sendingApplication;
    }

    @Override
    public void setSendingApplication(String aSendingApplication) {
        sendingApplication = aSendingApplication;
    }

    @Override
    public String getFilterRequest() {
        return filterRequest;
    }

    @Override
    public void setFilterRequest(String aFilterRequest) {
        // The raw text is stored before parsing, so a parse failure leaves filterRequest set while
        // clientId and the initiation time keep their old values.
        filterRequest = aFilterRequest;
        try {
            Document filterDocument = parseXml(aFilterRequest);

            // elementTextTrim returns null when the root has no such child, so an absent
            // clientName sets clientId to null.
            setClientId(filterDocument.getRootElement().elementTextTrim("clientName"));
            setClientRequestInitiationTime(filterDocument.getRootElement().elementTextTrim("clientRequestInitiationTime"));
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Filter request document is not valid XML.", e);
        }
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public void setAppName(String anAppName) {
        appName = anAppName;
    }

    @Override
    public TemplateIdWrapper getTemplateIdWrapper() {
        return templateIdWrapper;
    }

    @Override
    public void setTemplateIdWrapper(TemplateIdWrapper aTemplateIdWrapper) {
        templateIdWrapper = aTemplateIdWrapper;
    }

    @Override
    public FilterIdWrapper getFilterIdWrapper() {
        return filterIdWrapper;
    }

    @Override
    public void setFilterIdWrapper(FilterIdWrapper aFilterIdWrapper) {
        filterIdWrapper = aFilterIdWrapper;
    }

    @Override
    public String getClientRequestInitiationTime() {
        return clientRequestInitiationTime;
    }

    @Override
    public void setClientRequestInitiationTime(String aClientRequestInitiationTime) {
        clientRequestInitiationTime = aClientRequestInitiationTime;
    }

}
