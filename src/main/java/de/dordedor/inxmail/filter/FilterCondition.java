/*
 * Holds one filter condition as plain strings: a connector that joins it to other conditions or
 * groups, a field, an operator, a value and a parameter. The setters store values unchecked.
 */
package de.dordedor.inxmail.filter;

public class FilterCondition implements ConnectorAware, FilterConstants {
    private String connector;
    private String field;
    private String operator;
    private String value;
    private String parameter;
    
    public FilterCondition(String newConnector,
                           String newField,
                           String newOperator,
                           String value,
                           String parameter) {
        connector = newConnector;
        field = newField;
        operator = newOperator;
        this.value = value;
        this.parameter = parameter;
    }
    
    public void setConnector(String connector) {
        this.connector = connector;
    }
    
    /**
     * Any connector other than exactly "AND" or "OR" (case-sensitive) reads back as null, even
     * though the setter stored it.
     */
    public String getConnector() {
        if (connector == null || !(connector.equals(AND) || connector.equals(OR))) {
            return null;
        } 
        return connector;
    }

    public void setField(String field) {
        this.field = field;
    }
    
    public String getField() {
        return field;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    public String getOperator() {
        return operator;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

}
