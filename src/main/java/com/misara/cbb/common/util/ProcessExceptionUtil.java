/*
 * Installs a JVM-wide default handler, replacing any earlier one, that logs every uncaught
 * throwable.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

public class ProcessExceptionUtil {

    private static final Logger logger = OssLogFactory.getLogger(ProcessExceptionUtil.class);

    public static void initExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                logger.warn("UncaughtException:", throwable);

                // 发生OOM则直接退出JVM
                boolean oom = (throwable instanceof OutOfMemoryError);
                if (oom) {
                    logger.warn("Out of memory error detected, the programme will exit!");
                    // Only an OutOfMemoryError or a subclass stops the JVM, with status 1. Any
                    // other throwable ends just its own thread.
                    System.exit(1);
                }
            }
        });
    }
}
