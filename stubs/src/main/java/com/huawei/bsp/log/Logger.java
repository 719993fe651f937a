/*
 * Stand-in for platform code: the platform logger interface. A trailing Throwable argument is
 * logged as the exception, as slf4j does.
 */
package com.huawei.bsp.log;

public interface Logger {
    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
