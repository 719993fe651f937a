/*
 * Stand-in for platform code: the platform logger, writing through slf4j. A trailing Throwable
 * argument is logged as the exception, as slf4j does.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

public class Logger {
    private final org.slf4j.Logger delegate;

    Logger(Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }

    public void debug(String message, Object... args) {
        delegate.debug(message, args);
    }

    public void info(String message, Object... args) {
        delegate.info(message, args);
    }

    public void warn(String message, Object... args) {
        delegate.warn(message, args);
    }

    public void error(String message, Object... args) {
        delegate.error(message, args);
    }
}
