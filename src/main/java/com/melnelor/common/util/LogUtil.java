package com.melnelor.common.util;

import org.slf4j.LoggerFactory;

public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Logs the error under the logger of the object that met it.
     */
    public static void error(Throwable e, Object source) {
        // source must not be null, because its runtime class names the logger.
        LoggerFactory.getLogger(source.getClass()).error(e.getMessage(), e);
    }
}
