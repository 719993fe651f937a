/*
 * Hands every caller one shared SLF4J logger, so all their output is logged under LogUtil's name.
 */
package com.misara.cbb.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LogUtil
 * 
 */
public class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    private LogUtil() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
