package com.misara.cbb.common.cache.api;

/**
 * Cache Factory interface.
 */
public interface ICacheFactory {
    /**
     * Create a cache of specific type
     *
     * @param cacheName name of the cache
     * @return a cache API
     */
    ICache createCache(String cacheName);
}
