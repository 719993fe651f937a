/*
 * Stand-in for platform code: opens a file for writing, replacing what it held.
 */
package com.huawei.bsp.deploy.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    public static OutputStream getFileOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }
}
