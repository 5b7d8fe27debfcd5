package com.pelnenix.util;

public class BooleanUtility {

    /**
     * True for "1", "true" and "yes" (any case, surrounding spaces ignored); false for anything
     * else, null included.
     */
    public static boolean toBooleanValue(String value) {
        if (value == null) {
            return false;
        }

        String trimmed = value.trim();
        return "1".equals(trimmed) || "true".equalsIgnoreCase(trimmed) || "yes".equalsIgnoreCase(trimmed);
    }
}
