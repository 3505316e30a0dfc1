package com.tools;

import cn.com.belterix.util.DateUtils;

import java.util.regex.Pattern;

/**
 * Checks of the text form of a value, used by the bean factory to give a property value from
 * beans.xml the type of its setter. Every check answers false for null.
 */
public class RegexUtils {

    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    private static final Pattern LONG = Pattern.compile("^[-+]?\\d+$");
    private static final Pattern DOUBLE = Pattern.compile("^[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?[dD]?$");
    private static final Pattern FLOAT = Pattern.compile("^[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?[fF]?$");

    /** A whole number within the int range, e.g. "5" or "-12". */
    public static boolean isInteger(String value) {
        if (value == null || !INTEGER.matcher(value).matches()) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A whole number within the long range, e.g. "3000000000"; Long.parseLong must accept it. */
    public static boolean isLong(String value) {
        if (value == null || !LONG.matcher(value).matches()) {
            return false;
        }
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** "true" or "false", in any case. */
    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /** A date or date-time DateUtils.generateDateFrom reads, e.g. "2015-09-01 08:00:00". */
    public static boolean isDate(String value) {
        return value != null && DateUtils.generateDateFrom(value) != null;
    }

    /** A decimal number Double.parseDouble accepts, e.g. "1.5", "2e3", "0.25d". */
    public static boolean isDouble(String value) {
        return value != null && DOUBLE.matcher(value).matches();
    }

    /** A decimal number Float.parseFloat accepts, e.g. "1.5f". */
    public static boolean isFloat(String value) {
        return value != null && FLOAT.matcher(value).matches();
    }
}
