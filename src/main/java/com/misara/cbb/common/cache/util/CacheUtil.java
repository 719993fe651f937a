/*
 * Lazily builds and holds one JedisPool for the configured Redis server, creating it only after
 * the server passes the probe in getAvailabIpList.
 */
package com.misara.cbb.common.cache.util;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class CacheUtil extends JedisUtil {

  /**
   * Static, so one lock serializes getPool and clearPool across every CacheUtil instance, not only
   * this one.
   */
  private static final Lock lock = new ReentrantLock();

  private JedisPool pool = null;

  public CacheUtil(String cacheName) {
    super(cacheName);
  }

  public JedisPool getPool() {
    lock.lock();
    try {
      if (null == pool) {
        List<String> availabIpList = getAvailabIpList();
        JedisPoolConfig config = getPoolConfig();
        
        // When the probe fails, the pool stays null and null is returned, so the next call probes
        // again.
        if (!availabIpList.isEmpty()) {
          String ip = availabIpList.get(0);
          pool = new JedisPool(config, ip, getPoolPort(), 60000, getAuthString());
        }
      }
    } finally {
      lock.unlock();
    }
    return pool;
  }

  public void clearPool() {
    lock.lock();
    try {
      if (null != pool) {
        pool.destroy();
        pool = null;
      }
    } finally {
      lock.unlock();
    }
  }

}
