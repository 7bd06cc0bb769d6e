/*
 * Holds a filter id string together with a numeric id. Equality, hashing and toString use only the
 * string.
 */
package gov.va.med.cds.audit;

import java.io.Serializable;

public class FilterIdWrapper implements Serializable {

    private static final long serialVersionUID = -9034977172334646375L;

    private String filterId = null;
    
    private long id;
    
    public long getId() {
        return id;
    }
    
    public void setId(long aId) {
        id = aId;
    }
    
    public String getFilterId() {
        return filterId;
    }
    
    public void setFilterId(String aFilterId) {
        filterId = aFilterId;
    }
    
    public String toString() {
        return filterId;
    }

    /**
     * Requires filterId to be set; a null id makes this throw NullPointerException.
     */
    public int hashCode() {
        return filterId.hashCode();
    }
    
    public boolean equals(Object anObject) {
        // Two wrappers with the same filter string but different numeric ids compare equal.
        return anObject instanceof FilterIdWrapper && filterId.equals(((FilterIdWrapper) anObject).getFilterId());
    }
    
}
