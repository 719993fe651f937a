/*
 * Holds the request header map for the current thread behind a lazily created singleton.
 */
package com.misara.cbb.common.restfultool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.util.CollectionUtils;

/**
 * ThreadLocal单例模式
 * **/
public class ThreadLocalUtil {

    /**
     * Refuses to build a second instance once one exists.
     */
    private ThreadLocalUtil() {
        if (instance != null) {
            throw new UnsupportedOperationException("Singleton already exists");
        }

    }

    /**
     * Threads created while a map is set inherit the same map reference.
     */
    private static final ThreadLocal<Map<String,String>> CUSTOM_HEADER = new InheritableThreadLocal<>();


    private static volatile ThreadLocalUtil instance;

    public static ThreadLocalUtil getInstance() {
        if (instance == null) {
            synchronized (ThreadLocalUtil.class) {
                if (instance == null) {
                    instance = new ThreadLocalUtil();
                }
            }
        }
        return instance;
    }

    public void set(Map<String, String> headerMap){
        // A null or empty map is ignored, so any map already stored stays in place.
        if (MapUtils.isEmpty(headerMap)) {
            return;
        }
        CUSTOM_HEADER.set(headerMap);
    }

    public Map<String, String> get(){
        Map<String,String> customHeaderMap = CUSTOM_HEADER.get();
        // Never returns null, but the fresh empty map is not stored, so writes to it are lost.
        if (CollectionUtils.isEmpty(customHeaderMap)) {
            customHeaderMap = new HashMap<>();
        }
        return customHeaderMap;
    }

    public void remove(){
        CUSTOM_HEADER.remove();
    }

    private Object readResolve() {

        return instance;
    }
}
