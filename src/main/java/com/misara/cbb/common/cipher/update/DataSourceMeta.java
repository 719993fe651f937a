/*
 * Holds one datasource's connection details, with the password kept encrypted, and opens a JDBC
 * connection from them. The public getConnection looks up the driver class and URL pattern by the
 * lower-cased type and fills in host, port and database name. The private overload then decrypts
 * the password only for the duration of DriverManager.getConnection. Jackson ignores unknown JSON
 * properties when it maps input onto this class.
 */
package com.misara.cbb.common.cipher.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSourceMeta {
  private String dbName;

  private String type;

  private String serverName;

  private int port;

  private String accessHost;

  private int accessPort;

  private String user;

  /**
   * Holds ciphertext, not the plain password; it is decrypted on each connection attempt.
   */
  private String passwd;

  private String connDBType;

  public DataSourceMeta(String dbName, String type, String serverName, int port,
      String accessHost, int accessPort, String user, String passwd, String connDBType) {
    super();
    this.dbName = dbName;
    this.type = type;
    this.serverName = serverName;
    this.port = port;
    this.accessHost = accessHost;
    this.accessPort = accessPort;
    this.user = user;
    this.passwd = passwd;
    this.connDBType = connDBType;
  }

  public Connection getConnection(Map<String, String> driverMap, Map<String, String> urlMap)
      throws SQLException, CipherException, ClassNotFoundException {
    String driver = driverMap.get(type.toLowerCase(Locale.ENGLISH));
    // Loads and registers the driver class; a type with no driver entry fails here.
    Class.forName(driver);
    String urlPattern = urlMap.get(type.toLowerCase(Locale.ENGLISH));
    String url = null;
    if ("dr".equals(connDBType)) {
      url = urlPattern.replace("{ip}", serverName).replace("{port}", String.valueOf(port))
          .replace("{dbname}", dbName);
    } else if (urlPattern.contains("dbname")) {
      url = urlPattern.replace("{ip}", accessHost).replace("{port}", String.valueOf(accessPort))
          .replace("{dbname}", dbName);
    } else {
      url = urlPattern.replace("{ip}", accessHost).replace("{port}", String.valueOf(accessPort));
    }
    return getConnection(url, user, passwd.toCharArray());
  }

  private Connection getConnection(String url, String dbUser, char[] dbPwd)
      throws SQLException, CipherException {
    char[] val = null;
    try {
      val = CipherManager.getInstance().decrypt(dbPwd, KeyType.SHARE, "common_shared");
      // The decrypted chars become a String only for this call, and the finally block wipes the
      // array even when getConnection throws.
      return DriverManager.getConnection(url, dbUser, String.valueOf(val));
    } finally {
      if (null != val) {
        for (int i = 0; i < val.length; i++) {
          val[i] = 0;
        }
      }
    }
  }

  public String getDbName() {
    return dbName;
  }

  public String getType() {
    return type;
  }

  public String getServerName() {
    return serverName;
  }

  public int getPort() {
    return port;
  }

  public String getAccessHost() {
    return accessHost;
  }

  public int getAccessPort() {
    return accessPort;
  }

  public String getUser() {
    return user;
  }

  public String getPasswd() {
    return passwd;
  }

  public String getConnDBType() {
    return connDBType;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setAccessHost(String accessHost) {
    this.accessHost = accessHost;
  }

  public void setAccessPort(int accessPort) {
    this.accessPort = accessPort;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPasswd(String passwd) {
    this.passwd = passwd;
  }

  public void setConnDBType(String connDBType) {
    this.connDBType = connDBType;
  }

}
