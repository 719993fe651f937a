/*
 * Loads the connection settings for one named Redis server from datasource info that is read once
 * at class load. It supplies what a pool needs: a JedisPoolConfig taken from redis.properties or
 * from built-in defaults, the host and port, and an auth string built from the decrypted password.
 * getAvailabIpList probes the configured host by authenticating and pinging it, and records its
 * key count in dbSize as it goes.
 */
package com.misara.cbb.common.cache.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.misara.cbb.common.util.DBInfoReader;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

public class JedisUtil {

  private static final String MAX_ACTIVE = "redis.pool.maxActive";

  private static final String MAX_IDLE = "redis.pool.maxIdle";

  private static final String MAX_WAIT = "redis.pool.maxWait";

  private static final String TEST_ON_BORROW = "redis.pool.testOnBorrow";

  private static final String TEST_ON_RETURN = "redis.pool.testOnReturn";

  private static final String FILE_NAME =
      SysEnvironment.getEtcPath() + File.separator + "redis.properties";

  private static final int MAX_ACTIVE_NUM = 1024;

  private static final int MAX_IDLE_NUM = 200;

  private static final int MAX_WAIT_NUM = 1000;

  private static final int MIN_EVICTABLE_IDLE = 30000;

  private static final int NUM_TEST_PEREVICTION = 20000;

  private static final Logger LOGGER = LoggerFactory.getLogger(JedisUtil.class);

  /**
   * Needs FILE_NAME declared above it, because static fields initialise in textual order. It is
   * null when the file is absent or unreadable, and then getPoolConfig uses the built-in defaults.
   */
  private static Properties properties = FileUtils2.loadProperties(FILE_NAME);

  /**
   * Keyed by Redis name; each value map must supply serverName, passwd, user and port, since the
   * constructor reads all four.
   */
  private static Map<String, Map<String, Object>> jedisInfoMap = null;


  private int port = 6379;// 端口

  private String ip = "127.0.0.1";// IP

  private String encryptpsw = "";// 密码

  private String username = ""; // 用户名

  private String dbname = ""; // Redis名

  private int dbSize = 0;


  static {
    // Runs after the static field initialisers above, so properties is already loaded by now;
    // every instance reads this one map.
    jedisInfoMap = DBInfoReader.readRedisInfo(null);
    LOGGER.info("Read Redis datasouce file finished, count  = {}", jedisInfoMap.size());
  }

  public JedisUtil(String redisName) {
    Map<String, Object> map = jedisInfoMap.get(redisName);
    if (map == null) {
      LOGGER.error("Failed to read redis server info of {}!", redisName);
      return;
    }
    try {
      this.dbname = redisName;
      this.ip = map.get("serverName").toString();
      this.encryptpsw = map.get("passwd").toString();
      this.username = map.get("user").toString();
      Object objPort = map.get("port");
      // Port may arrive as a String, for example "6380" parsed to 6380, or as a boxed Integer that
      // the cast unboxes. A non-numeric string lands in the catch after dbname, ip, password and
      // user were already set.
      this.port = objPort instanceof String ? Integer.parseInt(objPort.toString())
          : (int) objPort;
    } catch (NumberFormatException e) {
      LOGGER.error("Invalid Redis config param of  {}", redisName);
      return;
    }
    LOGGER.info("Initialize redis {} OK", redisName);
  }

  /**
   * get thread pool with config file.
   * @return 线程池配置
   */
  public JedisPoolConfig getPoolConfig() {
    int maxActive = MAX_ACTIVE_NUM;
    int maxIdle = MAX_IDLE_NUM;
    int maxWait = MAX_WAIT_NUM;
    boolean testOnBorrow = true;
    boolean testOnReturn = true;
    // Once the file has loaded, maxActive, maxIdle and maxWait must all be present and numeric or
    // parseInt throws; a missing boolean key parses as false.
    if (properties != null) {
      maxActive = Integer.parseInt(properties.getProperty(MAX_ACTIVE));
      maxIdle = Integer.parseInt(properties.getProperty(MAX_IDLE));
      maxWait = Integer.parseInt(properties.getProperty(MAX_WAIT));
      testOnBorrow = Boolean.parseBoolean(properties.getProperty(TEST_ON_BORROW));
      testOnReturn = Boolean.parseBoolean(properties.getProperty(TEST_ON_RETURN));
    }
    JedisPoolConfig config = new JedisPoolConfig();
    config.setMaxTotal(maxActive);
    config.setMaxIdle(maxIdle);
    config.setMaxWaitMillis(maxWait);
    config.setTestOnBorrow(testOnBorrow);
    config.setTestOnReturn(testOnReturn);
    // These two never come from the file: idle connections become evictable after 30000 ms, and
    // each eviction run tests up to 20000 of them.
    config.setMinEvictableIdleTimeMillis(MIN_EVICTABLE_IDLE);
    config.setNumTestsPerEvictionRun(NUM_TEST_PEREVICTION);
    return config;
  }

  /**
   * get thread pool port.
   * @return 线程池端口
   */
  public int getPoolPort() {
    return port;
  }

  /**
   * get thread pool with ip.
   * @return 线程池实例ip
   */
  public String getPoolIp() {
    return ip;
  }

  /**
   * get thread pool with psw.
   * @return 线程池密码
   */
  public String getAuthString() {
    try {
      CipherManager cipher = CipherManager.getInstance();
      char[] pwd = cipher.decrypt(encryptpsw.toCharArray(), KeyType.SHARE, "common_shared");
      if (null == pwd) {
        pwd = new char[0];
        LOGGER.info("password is null");
      }
      // Has the form dbname@username@password, for example "cache@svc@pw"; checkValidate sends it
      // as the AUTH argument, and CacheUtil passes it to JedisPool.
      String redisResStr = dbname + "@" + username + "@" + String.valueOf(pwd);
      // Wipes the decrypted characters once they have been copied into the string.
      for (int i = 0; i < pwd.length; i++) {
        pwd[i] = 0;
      }
      return redisResStr;
    } catch (CipherException e) {
      LOGGER.error("Exception when handle Redis psw of {}", dbname);
      // A decryption failure yields an empty auth string rather than an exception.
      return "";
    }
  }

  /**
   * get available ip list.
   * @return 可用的列表
   */
  public List<String> getAvailabIpList() {
    // Only the one configured ip is probed, so the result holds either that ip or nothing.
    List<String> ipList = new ArrayList<String>();
    ipList.add(ip);
    List<String> validateIpList = new ArrayList<String>();
    for (String tempIp : ipList) {
      if (checkValidate(tempIp)) {
        validateIpList.add(tempIp);
        LOGGER.info("Check Redis server OK, name = {}, size = {}", dbname, dbSize);
      } else {
        LOGGER.error("Failed to check redis server, name = {}", dbname);
      }
    }
    return validateIpList;
  }

  private boolean checkValidate(String tempIp) {
    Jedis jedis = new Jedis(tempIp, getPoolPort());
    try {
      jedis.auth(getAuthString());
      LOGGER.info("Redis server auth Succeed");
      // Any reply other than PONG rejects the server; exceptions from auth or ping reach the
      // caller after the finally block closes the connection.
      if (!"PONG".equals(jedis.ping())) {
        return false;
      }
      Long size = jedis.dbSize();
      if (size == null) {
        LOGGER.error("Failed to get dbsize");
      } else {
        LOGGER.info("db size is {}", size);
        // Kept on the instance for getDbSize and for the log line in getAvailabIpList.
        dbSize = size.intValue();
      }
    } finally {
      jedis.close();

    }
    return true;
  }

  public int getDbSize() {
    return dbSize;
  }
}
