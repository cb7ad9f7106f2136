/*
 * True only for a non-null string of length one or more; whitespace counts.
 */
package com.melnelor.common.util;

import org.springframework.util.StringUtils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.hasLength(value);
    }
}
