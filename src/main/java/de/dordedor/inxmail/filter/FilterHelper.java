/*
 * Supplies the lookup data that filter editing relies on: which fields exist, which operators suit
 * a field or a value type, and format hints for values. Fields come from the system attribute
 * container plus email and subscription date. Text fields get all ten operators, while dates and
 * numbers get only the six comparisons.
 */
package de.dordedor.inxmail.filter;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Messages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Helper methods for filter.
 */
public class FilterHelper implements FilterConstants{
        /**
         * Same ten operators as FilterConstants.OPERATORS, including the string matches.
         */
        public static final String[] TEXT_OPERATORS = {EQUALS,
                    NOT_EQUALS,
                    LESS,
                    LESS_EQUALS,
                    GREATER,
                    GREATER_EQUALS,
                    LIKE,
                    STARTS_WITH,
                    ENDS_WITH,
                    CONTAINS};

        /**
         * Dates allow only the six comparison operators.
         */
        public static final String[] DATE_OPERATORS = {EQUALS,
                                                        NOT_EQUALS,
                                                        LESS,
                                                        LESS_EQUALS,
                                                        GREATER,
                                                        GREATER_EQUALS};
                    
        public static final String[] NUMBER_OPERATORS = {EQUALS,
                                                        NOT_EQUALS,
                                                        LESS,
                                                        LESS_EQUALS,
                                                        GREATER,
                                                        GREATER_EQUALS};

    /**
     * Condition types
     */
    public static final String TYPE_TEXT        = "text";
    /**
     * TYPE_TEXT and TYPE_DATE equal TEXT and DATE; the number type is checked through the
     * inherited NUMBER constant.
     */
    public static final String TYPE_DATE        = "date";

    /**
     * Returns the system attribute names plus email and subscription date, sorted.
     */
    public static Collection getAvailableFields(){
        ArrayList availableFields = new ArrayList();
        // The attribute container is fetched from Messages under the key
        // "systemAttributeContainer" and must be an AttributeManager.
        AttributeManager attrs = (AttributeManager) Messages.get("systemAttributeContainer");
        Collection attributeNames = attrs.getAttributeNames();
        Iterator iterator = attributeNames.iterator();
        while (iterator.hasNext()) {
            availableFields.add(iterator.next()) ;
        }
        availableFields.add(EMAIL);
        availableFields.add(SUBSCRIPTION_DATE);

        // Sorting is case-insensitive, so email and subscriptionDate fall in among the system
        // attribute names.
        Collections.sort(availableFields, String.CASE_INSENSITIVE_ORDER);
        return availableFields;
    }

    /**
     * Returns available operators for the given field.
     */
    public static String[] getOperatorsForField(String field) {
        // Email gets text operators and subscriptionDate gets date operators; every other field,
        // including system attributes, also gets text operators.
        if ( field.equals(EMAIL) ) {
            return TEXT_OPERATORS;
        }
        if ( field.equals(SUBSCRIPTION_DATE) ) {
            return DATE_OPERATORS;
        }
        return TEXT_OPERATORS;
    }
    
    /**
     * Returns available operators for a certain data type
     */
    public static String[] getOperatorsForType(String type) {
        // An unknown type returns null rather than an empty array.
        if (type.equals(TYPE_TEXT)) {
            return TEXT_OPERATORS;
        }
        if (type.equals(NUMBER)) {
            return NUMBER_OPERATORS;
        }
        if (type.equals(TYPE_DATE)) {
            return DATE_OPERATORS;
        }
        return null;
    }

    /**
     * Returns an empty value for a list field type.
     */
    public static String getEmptyValue(String type){
        // Always a fresh empty string, whatever the type.
        return new String();
    }

    /**
     * Returns the format description Label for a list field type.
     */
    public static String getFormatDescription(String type){
        if ( type.equals(TYPE_TEXT) ){
            return Messages.translate("MemberFilterConditionElements.text_format_description");
        }
        if ( type.equals(NUMBER) ){
            // The sample value is a random float plus an int from 0 to 29999, for example
            // "12345.678", so the text differs on each call.
            Random random = new Random();
            return Messages.translateFormat("MemberFilterConditionElements.number_format_description",new Float(random.nextFloat()+random.nextInt(30000)).toString() );
        }
        if ( type.equals(TYPE_DATE) ){
            // The date sample is the current moment in the default-locale SimpleDateFormat
            // pattern.
            return Messages.translateFormat("MemberFilterConditionElements.date_format_description",new SimpleDateFormat().format(new Date()));
        }
        return "";
    }
}
