/*
 * Stand-in for platform code: reads a whole text file as UTF-8.
 */
package com.huawei.baize.resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String load(Path path) throws IOException {
        return Files.readString(path);
    }
}
