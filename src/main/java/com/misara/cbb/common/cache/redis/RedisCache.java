/*
 * Hands out and takes back Jedis connections for one Redis name, always through the pool of the
 * CacheUtil built from the constructor's name. A caller takes a connection with getJedis and must
 * give it back through returnJedis, or through returnBrokenJedis once it has failed, so the pool
 * can reuse it or discard it.
 */
package com.misara.cbb.common.cache.redis;

import com.misara.cbb.common.cache.api.ICache;
import com.misara.cbb.common.cache.util.CacheUtil;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * A cache kept in the Redis server of its name; connections come from the authenticated pool that
 * CacheUtil builds for that name.
 */
public class RedisCache implements ICache {
    private final CacheUtil cacheUtil;

    private String cacheName;

    public RedisCache(String cacheName) {
        this.cacheName = cacheName;
        this.cacheUtil = new CacheUtil(cacheName);
    }

    /**
     * Only this field changes: cacheUtil was built from the constructor's name and keeps serving
     * that pool.
     */
    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * A pooled connection, or null while the Redis server of this name has no pool.
     */
    public Jedis getJedis() {
        JedisPool pool = cacheUtil.getPool();
        return pool == null ? null : pool.getResource();
    }

    /**
     * Unlike getJedis, both return methods read the pool without a null check, so call them only
     * with a connection that getJedis actually returned.
     */
    public void returnJedis(Jedis jedis) {
        cacheUtil.getPool().returnResource(jedis);
    }

    public void returnBrokenJedis(Jedis jedis) {
        cacheUtil.getPool().returnBrokenResource(jedis);
    }
}
