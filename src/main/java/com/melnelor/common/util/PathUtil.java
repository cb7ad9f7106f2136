/*
 * Gives the last path segment without its extension, e.g. "dir/a.png" gives "a".
 */
package com.melnelor.common.util;

import org.springframework.util.StringUtils;

public final class PathUtil {
    private PathUtil() {
    }

    public static String getFileNameWithoutExtension(String path) {
        return StringUtils.stripFilenameExtension(StringUtils.getFilename(path));
    }
}
