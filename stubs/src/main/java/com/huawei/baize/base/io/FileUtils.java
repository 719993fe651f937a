/*
 * Stand-in for platform code: deletes a file or a folder with everything in it.
 */
package com.huawei.baize.base.io;

import java.io.IOException;
import java.nio.file.Path;

public final class FileUtils {
    private FileUtils() {
    }

    public static void deleteRecursive(Path path) throws IOException {
        org.apache.commons.io.FileUtils.forceDelete(path.toFile());
    }
}
