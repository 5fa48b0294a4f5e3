/*
 * Shared string constants for filters: connectors, condition operators, value types, quoting
 * characters, built-in field names and the filter file name. Implementing classes use them
 * unqualified.
 */
package de.dordedor.inxmail.filter;

public interface FilterConstants {
    public static final String OR = "OR";
    public static final String AND = "AND";
    /**
     * The array lists OR before AND.
     */
    public static final String[] CONNECTORS = {OR, AND};

    // Condition operators
    public static final String EQUALS = "=";
    public static final String NOT_EQUALS = "<>";
    public static final String LESS = "<";
    public static final String LESS_EQUALS = "<=";
    public static final String GREATER = ">";
    public static final String GREATER_EQUALS = ">=";
    public static final String LIKE = "like";
    public static final String STARTS_WITH = "startsWith";
    public static final String ENDS_WITH = "endsWith";
    public static final String CONTAINS = "contains";
    /**
     * All ten operators, in the order EQUALS to CONTAINS.
     */
    public static final String[] OPERATORS = {EQUALS,
                                              NOT_EQUALS,
                                              LESS,
                                              LESS_EQUALS,
                                              GREATER,
                                              GREATER_EQUALS,
                                              LIKE,
                                              STARTS_WITH,
                                              ENDS_WITH,
                                              CONTAINS};
    
    // Condition types
    public static final String TEXT = "text";
    public static final String NUMBER = "number";
    public static final String DATE = "date";
    public static final String[] TYPES = {TEXT, NUMBER, DATE};
    
    // Other
    public static final String HASH = "#";
    public static final String QUOTE = "'";
    public static final String EMPTY = "";
    
    /**
     * EMAIL and SUBSCRIPTION_DATE are the fields that FilterHelper and FilterRules treat
     * specially.
     */
    public static final String ID = "id";
    public static final String EMAIL= "email";
    public static final String SUBSCRIPTION_DATE= "subscriptionDate";
    
    public static final String FILTER = "filter";
    /**
     * Evaluates to "filter-1.xml".
     */
    public static final String FILTER_FILE = FILTER + "-1.xml";
}
