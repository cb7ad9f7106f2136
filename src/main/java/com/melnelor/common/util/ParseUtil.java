package com.melnelor.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class ParseUtil {
    /**
     * Unknown properties are skipped rather than failing, so a bean can convert into a type with
     * fewer properties.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ParseUtil() {
    }

    /**
     * Turns a bean into the given type through its properties; null stays null.
     */
    public static <T> T parseValue(Class<T> type, Object value) {
        return value == null ? null : MAPPER.convertValue(value, type);
    }
}
