/*
 * Closes any number of streams in one call, for use in finally blocks.
 */
package com.talsaro.sport.common.utils;

import java.io.Closeable;

public class StreamUtil {

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void close(Closeable... streams) {
        for (Closeable c : streams) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
