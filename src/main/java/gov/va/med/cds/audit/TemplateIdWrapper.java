/*
 * Holds a template id string together with a numeric id. Equality, hashing and toString use only
 * the string.
 */
package gov.va.med.cds.audit;

import java.io.Serializable;

public class TemplateIdWrapper implements Serializable {

    private static final long serialVersionUID = -3155585858646693317L;

    private String templateId = null;
    
    private long id;
    
    public long getId() {
        return id;
    }
    
    public void setId(long aId) {
        id = aId;
    }
    
    public String getTemplateId() {
        return templateId;
    }
    
    public void setTemplateId(String aTemplateId) {
        templateId = aTemplateId;
    }

    public String toString() {
        return templateId;
    }

    /**
     * Requires templateId to be set; a null id makes this throw NullPointerException.
     */
    public int hashCode() {
        return templateId.hashCode();
    }
    
    public boolean equals(Object aObject) {
        // The numeric id plays no part, so two wrappers with the same template string compare
        // equal whatever their ids.
        return aObject instanceof TemplateIdWrapper && templateId.equals(((TemplateIdWrapper) aObject).getTemplateId());
    }
    
}
