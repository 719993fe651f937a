/*
 * Hands out a fixed set of named MisaRaLogger instances through static getters. A private
 * singleton factory builds each logger once, during class initialization, and caches it by name in
 * a concurrent map. Each getter just returns one of the static fields. The getters that take a
 * Class argument ignore it: getLogger(Class) and getLog return the run logger, and
 * getQuantityLogger(Class) returns the shared quantity logger.
 */
package com.misara.cbb.common.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MisaRaLoggerFactory {
    /**
     * FACTORY must stay declared above the logger fields. Static initializers run in textual
     * order, so FACTORY and its instances map must already exist when the getInstance calls below
     * run; otherwise those calls would hit a null FACTORY.
     */
    private static final MisaRaLoggerFactory FACTORY = new MisaRaLoggerFactory();

    private final ConcurrentMap<String, MisaRaLogger> instances = new ConcurrentHashMap<>();

    private static final MisaRaLogger runLogger = FACTORY.getInstance("runLogger");
    private static final MisaRaLogger securityLogger = FACTORY.getInstance("securityLogger");
    private static final MisaRaLogger debugLogger = FACTORY.getInstance("debugLogger");
    private static final MisaRaLogger operationLogger = FACTORY.getInstance("operationLogger");
    private static final MisaRaLogger quantityLogger = FACTORY.getInstance("quantityLogger");
    private static final MisaRaLogger inspectionLogger = FACTORY.getInstance("inspectionLogger");
    private static final MisaRaLogger localribLogger = FACTORY.getInstance("localribLogger");
    private static final MisaRaLogger riboutLogger = FACTORY.getInstance("riboutLogger");
    
    private MisaRaLoggerFactory() {
    }
    
    public static MisaRaLogger getRunLogger() {
        return runLogger;
    }
    
    public static MisaRaLogger getSecurityLogger() {
        return securityLogger;
    }
    
    public static MisaRaLogger getDebugLogger() {
        return debugLogger;
    }
    
    public static MisaRaLogger getOperationLogger() {
        return operationLogger;
    }

    public static MisaRaLogger getQuantityLogger() {
        return quantityLogger;
    }

    public static MisaRaLogger getInspectionLogger() {
        return inspectionLogger;
    }

    public static MisaRaLogger getQuantityLogger(Class<?> clazz) {
        // 目前使用统一的统计日志，与class无关
        return quantityLogger;
    }

    public static MisaRaLogger getLogger(Class<?> clazz) {
        return runLogger;
    }
    public static MisaRaLogger getLocalribLogger() {
        return localribLogger;
    }

    public static MisaRaLogger getRiboutLogger() {
        return riboutLogger;
    }

    public static MisaRaLogger getLogger(){
        return runLogger;
    }

    public static MisaRaLogger getLog(final Class<?> clazz) {
        return runLogger;
    }
    
    /**
     * Returns the cached logger for the name and creates one on a miss. When two threads race,
     * putIfAbsent followed by a second get makes both return whichever logger was stored first, so
     * each name maps to a single instance.
     */
    private MisaRaLogger getInstance(final String name) {
        MisaRaLogger instance = this.instances.get(name);
        if (instance == null) {
            MisaRaLogger logger = new MisaRaLogger(name);
            this.instances.putIfAbsent(name, logger);
            instance = this.instances.get(name);
        }
        return instance;
    }
}
