/*
 * Stand-in for platform code: hands out platform loggers that write through slf4j.
 */
package com.huawei.bsp.log;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new OssLog(clazz);
    }

    public static OssLog getLog(Class<?> clazz) {
        return new OssLog(clazz);
    }
}
