/*
 * Small wrappers over JDK and Spring helpers that copy a file or a stream into an output stream,
 * read a stream as UTF-8 text, and close or delete things without raising errors.
 */
package com.melnelor.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.util.StreamUtils;

/**
 * Stream and file helpers; streams handed in are left open.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void write(File file, OutputStream os) throws IOException {
        Files.copy(file.toPath(), os);
    }

    public static void write(InputStream is, OutputStream os) throws IOException {
        // Copies everything left in the stream; the caller still closes both streams.
        StreamUtils.copy(is, os);
    }

    public static String readText(InputStream is) throws IOException {
        // Always decodes as UTF-8, whatever encoding the stream actually holds.
        return StreamUtils.copyToString(is, StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored: closing is best effort
            }
        }
    }

    public static void deleteQuietly(File file) {
        if (file != null) {
            // Skips null; whether the delete succeeded is not reported to the caller.
            file.delete();
        }
    }
}
