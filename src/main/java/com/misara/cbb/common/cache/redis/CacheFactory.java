/*
 * Hands out one RedisCache per cache name and keeps it in a static map for the life of the class,
 * so every factory instance shares the same caches. createCache reads cache.properties from the
 * global etc path on each call and falls back to the Redis type when the file cannot be loaded.
 * For the Redis type, creation runs under one lock, so concurrent callers asking for the same name
 * receive the same instance.
 */
package com.misara.cbb.common.cache.redis;

import com.misara.cbb.common.cache.api.ICache;
import com.misara.cbb.common.cache.api.ICacheFactory;
import com.misara.cbb.common.cache.util.FileUtils2;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheFactory implements ICacheFactory {
    public static final String CACHE_TYPE_REDISCACHE = "Redis";

    private static final String CACHE_CONF_FILE = SysEnvironment.getGlobalEtcPath() + File.separator
            + "cache.properties";
    private static final Logger logger = LoggerFactory.getLogger(CacheFactory.class);

    /**
     * Entries are only ever added here, never removed.
     */
    private static final Map<String,ICache> cacheMap = new ConcurrentHashMap<String,ICache>();
    private static final Object objectSync = new Object();

    @Override
    public ICache createCache(String cacheName) {
        // Loaded on every call, even when the cache already exists.
        Properties prop = FileUtils2.loadProperties(CACHE_CONF_FILE);
        String cacheType = null;

        if (null == prop) {
            logger.error("can not find cache config file, will use ehcache default " + CACHE_CONF_FILE);
            cacheType = CACHE_TYPE_REDISCACHE;
        } else {
            cacheType = prop.getProperty("cache.type", CACHE_TYPE_REDISCACHE);
            cacheType = CACHE_TYPE_REDISCACHE;
        }

        if (CACHE_TYPE_REDISCACHE.equals(cacheType)) {
            ICache cache = null;
            // Holding the lock across lookup and insert stops two threads from both constructing a
            // RedisCache for a new name; the second thread finds the first one's entry.
            synchronized (objectSync) {
                cache = cacheMap.get(cacheName);
                if (cache == null) {
                    cache = cacheMap.get(cacheName);
                    if (cache == null) {
                        RedisCache redisCache = new RedisCache(cacheName);
                        redisCache.setCacheName(cacheName);
                        cache = redisCache;
                        cacheMap.put(cacheName, cache);
                    }
                }
            }

            return cache;

        } else {
            // Callers receive null for any type other than Redis.
            return null;
        }
    }
}
