/*
 * Decides which operators and field/type pairs a filter condition may use. Email and
 * subscriptionDate are handled specially, and every other field is treated as numeric-capable.
 */
package de.dordedor.inxmail.filter;

public class FilterRules implements FilterConstants {

    /**
     * Only email with the text type or subscriptionDate with the date type is allowed; operator
     * and value are ignored.
     */
    static boolean isAllowedCombination(String field, String operator, String value, String type) {
        if (field.equals(EMAIL)) {
            if (type.equals(FilterHelper.TYPE_TEXT)) {
                return true;
            }
        }
        if (field.equals(SUBSCRIPTION_DATE) && type.equals(FilterHelper.TYPE_DATE)) {
            return true;
        }
        return false;
    }

    /**
     * The field is ignored; any of the ten text operators matches.
     */
    public static boolean isTextOperator(String field, String operator) {
        for (int i = 0; i < FilterHelper.TEXT_OPERATORS.length; i++) {
            if (operator.equals(FilterHelper.TEXT_OPERATORS[i])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Example: field "age" with "<" gives true, while field "email" with "=" gives false because
     * email and subscriptionDate are excluded.
     */
    public static boolean isNumericOperator(String field, String operator) {
        boolean isNumericOperator = false;
        boolean isOperatorAllowed = false;
        for (int i = 0; i < FilterHelper.NUMBER_OPERATORS.length; i++) {
            if (operator.equals(FilterHelper.NUMBER_OPERATORS[i])) {
                isNumericOperator = true;
            }
        }
        if (field.equals(SUBSCRIPTION_DATE) || field.equals(EMAIL)) {
            isOperatorAllowed = false;
        } else {
            isOperatorAllowed = true;
        }
        return isNumericOperator && isOperatorAllowed;
    }
    
    /**
     * Only subscriptionDate accepts the six date comparisons; every other field gives false.
     */
    public static boolean isDateOperator(String field, String operator) {
        boolean isDateOperator = false;
        boolean isOperatorAllowed = false;
        for (int i = 0; i < FilterHelper.DATE_OPERATORS.length; i++) {
            if (operator.equals(FilterHelper.DATE_OPERATORS[i])) {
                isDateOperator = true;
            }
        }
        if (field.equals(SUBSCRIPTION_DATE) ) {
            isOperatorAllowed = true;
        } else {
            isOperatorAllowed = false;
        }
        return isDateOperator && isOperatorAllowed;
    }
}
