/*
 * Has the same shape as ClientMapping: filter and template ids held in wrappers created with the
 * instance, plus name, short name, domain entry points and domains. Unlike ClientMapping, its id
 * setter is public. None of the classes shown here refer to it; AbstractAuditLog holds only a
 * ClientMapping.
 */
package gov.va.med.cds.audit;

import java.io.Serializable;

public class ClientMappingPathways implements Serializable {
    
    private static final long serialVersionUID = -795550175631179757L;

    protected Long clientMappingId;
    
    protected FilterIdWrapper filterIdWrapper = new FilterIdWrapper();
    
    protected TemplateIdWrapper templateIdWrapper = new TemplateIdWrapper();
    
    protected String name;
    
    protected String shortName;
    
    protected String domainEntryPoints;
    
    protected String domains;
    
    public ClientMappingPathways() {}
    
    /**
     * Either id may be null. The setters it calls are final, so a subclass cannot run its own code
     * during construction.
     */
    public ClientMappingPathways(String aFilterId, String aTemplateId) {
        setFilterId(aFilterId);
        setTemplateId(aTemplateId);        
    }
    
    public FilterIdWrapper getFilterIdWrapper() {
        return filterIdWrapper;
    }

    /**
     * Swaps in a different wrapper object; setFilterId then writes into that one, and the previous
     * wrapper no longer sees changes.
     */
    public void setFilterIdWrapper(FilterIdWrapper aFilterIdWrapper) {
        this.filterIdWrapper = aFilterIdWrapper;
    }

    public String getFilterId() {
        return filterIdWrapper.getFilterId();
    }
    
    final public void setFilterId(String aFilterId) {
        filterIdWrapper.setFilterId(aFilterId);
    }

    public TemplateIdWrapper getTemplateIdWrapper() {
        return this.templateIdWrapper;
    }

    public void setTemplateIdWrapper(TemplateIdWrapper aTemplateIdWrapper) {
        this.templateIdWrapper = aTemplateIdWrapper;
    }

    public String getTemplateId() {
        return this.templateIdWrapper.getTemplateId();
    }
    
    final public void setTemplateId(String aTemplateId) {
        this.templateIdWrapper.setTemplateId(aTemplateId);
    }

    public Long getClientMappingId() {
        return this.clientMappingId;
    }
    
    /**
     * Public here, unlike ClientMapping, so any caller can assign the mapping id.
     */
    public void setClientMappingId(Long aClientMappingId) {
        this.clientMappingId = aClientMappingId;
    }
        
    public String getName() {
        return this.name;
    }
    
    public void setName(String aName) {
        this.name = aName;
    }
    
    public String getShortName() {
        return this.shortName;
    }
    
    public void setShortName(String aShortName) {
        this.shortName = aShortName;
    }
    
    public String getDomainEntryPoints() {
        return this.domainEntryPoints;
    }
    
    public void setDomainEntryPoints(String aDomainEntryPoints) {
        this.domainEntryPoints = aDomainEntryPoints;
    }
    
    public String getDomains() {
        return this.domains;
    }
    
    public void setDomains(String aDomains) {
        this.domains = aDomains;
    }

    
}
