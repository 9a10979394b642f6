package com.quarorex.graphics.indexlistview;

/**
 * Text matching used by the section index.
 */
public class StringMatcher {

    /**
     * True when keyword occurs in value, ignoring case. Example: "Aspirin" matches "a" and "SPI".
     * A null value or keyword never matches.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.toLowerCase().contains(keyword.toLowerCase());
    }
}
