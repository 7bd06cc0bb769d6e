/*
 * Describes a client's mapping to a filter id and a template id, plus name, short name, domain
 * entry points and domains. Both ids sit in wrapper objects created with the instance.
 * AbstractAuditLog creates one through the two-argument constructor when a template or filter id
 * is set first, and updates it on later calls. These wrappers are separate objects from the audit
 * log's own wrappers, so the two pairs are kept in step only by those setters.
 */
package gov.va.med.cds.audit;

import java.io.Serializable;

public class ClientMapping implements Serializable {
    
    private static final long serialVersionUID = -795550175631179754L;

    protected Long clientMappingId;
    
    protected FilterIdWrapper filterId = new FilterIdWrapper();
    
    protected TemplateIdWrapper templateId = new TemplateIdWrapper();
    
    protected String name;
    
    protected String shortName;
    
    protected String domainEntryPoints;
    
    protected String domains;
    
    public ClientMapping() {}
    
    /**
     * Either argument may be null; AbstractAuditLog passes null for whichever id it does not have
     * yet.
     */
    public ClientMapping(String aFilterId, String aTemplateId) {
        setFilterId(aFilterId);
        setTemplateId(aTemplateId);        
    }
    
    public Long getClientMappingId() {
        return clientMappingId;
    }
    
    /**
     * Private, so code outside this class can read the id but cannot assign it.
     */
    private void setClientMappingId(Long aClientMappingId) {
        clientMappingId = aClientMappingId;
    }
    
    public String getFilterId() {
        return filterId.getFilterId();
    }
    
    public FilterIdWrapper getFilterIdWrapper() {
        return filterId;
    }
    
    /**
     * Final, so a subclass cannot override it, and the constructor's call always reaches this
     * code.
     */
    final public void setFilterId(String aFilterId) {
        filterId.setFilterId(aFilterId);
    }
    
    /**
     * Replaces the wrapper object itself; later setFilterId calls write into the new one.
     */
    public void setFilterIdWrapper(FilterIdWrapper aFilterIdWrapper) {
        filterId = aFilterIdWrapper;
    }
    
    public String getTemplateId() {
        return templateId.getTemplateId();
    }
    
    public TemplateIdWrapper getTemplateIdWrapper() {
        return templateId;
    }

    final public void setTemplateId(String aTemplateId) {
        templateId.setTemplateId(aTemplateId);
    }

    public void setTemplateIdWrapper(TemplateIdWrapper aTemplateIdWrapper) {
        templateId = aTemplateIdWrapper;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String aName) {
        name = aName;
    }
    
    public String getShortName() {
        return shortName;
    }
    
    public void setShortName(String aShortName) {
        shortName = aShortName;
    }
    
    public String getDomainEntryPoints() {
        return domainEntryPoints;
    }
    
    public void setDomainEntryPoints(String aDomainEntryPoints) {
        domainEntryPoints = aDomainEntryPoints;
    }
    
    public String getDomains() {
        return domains;
    }
    
    public void setDomains(String aDomains) {
        domains = aDomains;
    }
    
}
