/*
 * Stand-in for platform code: hands out platform loggers that write through slf4j.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Slf4jLog(clazz);
    }

    public static OssLog getLog(Class<?> clazz) {
        return new Slf4jLog(clazz);
    }

    private static final class Slf4jLog implements OssLog {
        private final org.slf4j.Logger delegate;

        Slf4jLog(Class<?> clazz) {
            this.delegate = LoggerFactory.getLogger(clazz);
        }

        @Override
        public void debug(String message, Object... args) {
            delegate.debug(message, args);
        }

        @Override
        public void info(String message, Object... args) {
            delegate.info(message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            delegate.warn(message, args);
        }

        @Override
        public void error(String message, Object... args) {
            delegate.error(message, args);
        }
    }
}
