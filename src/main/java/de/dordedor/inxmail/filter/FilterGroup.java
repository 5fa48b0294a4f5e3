/*
 * A linked list of conditions or nested groups, plus the connector that joins the group to others.
 * getConnector yields null unless the stored value is exactly "AND" or "OR".
 */
package de.dordedor.inxmail.filter;

import java.util.LinkedList;

public class FilterGroup extends LinkedList implements ConnectorAware, FilterConstants {
    private String connector;
    
    public FilterGroup(String connector) {
        this.connector = connector;
    }
    
    public void setConnector(String connector) {
        this.connector = connector;
    }
    
    public String getConnector() {
        if (connector == null || !(connector.equals(AND) || connector.equals(OR))) {
            return null;
        } 
        return connector;
    }
    
    /**
     * Accepts any ConnectorAware, so a group can hold both FilterCondition objects and other
     * FilterGroup objects.
     */
    public boolean addCondition(ConnectorAware condition) {
        return super.add(condition);
    }
    
    public boolean removeCondition(ConnectorAware condition) {
        return super.remove(condition);
    }
}
