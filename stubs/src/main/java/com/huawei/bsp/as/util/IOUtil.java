/*
 * Stand-in for platform code: closes a stream and swallows the IOException.
 */
package com.huawei.bsp.as.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {
    private IOUtil() {
    }

    public static void closeIgnoringException(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored, as the name says
        }
    }
}
