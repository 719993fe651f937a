/*
 * Provides the shared plumbing for the re-encryption jobs: a lazily cached database description,
 * connection creation, the decrypt-then-encrypt step for one stored value, and close helpers that
 * accept null. Subclasses override updateCipher, call getBucketConn for each read or write phase,
 * and pass each stored secret through getNewCipherInfo. The data source description is looked up
 * once per instance, under a lock, from a JSON file named after the running application and its
 * version. Every later connection is built from that cached description.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.cipher.update.ConnectionBuilder;
import com.misara.cbb.common.cipher.update.DataSourceMeta;
import com.misara.cbb.common.util.DBInfoReader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyUpdate.class);
    /**
     * Guards the one-time lookup of dataSrcMeta.
     */
    private final Object objLock = new Object();
    /**
     * Volatile so the unlocked check in getBucketConn sees a fully assigned value. It stays null
     * until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private volatile DataSourceMeta dataSrcMeta = null;

    /**
     * Each job overrides this with its own tables or files; the base holds none of its own.
     */
    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException, ServiceException {
    }

    /**
     * Serializes with a new Jackson ObjectMapper on each call; a serialization failure surfaces as
     * an IllegalArgumentException that carries the object's string form.
     */
    public static String toJson(Object obj) {
        try {
            return new ObjectMapper().writeValueAsString(obj);
        } catch (IOException ex) {
            LOGGER.error("Parser to json error.");
            throw new IllegalArgumentException("Parser obj to json error, obj = " + obj, ex);
        }
    }

    protected DataSourceMeta getBktSysDataSrcMeta(String dbName) {
        // The connection file is named <app name>-<app version>.json, and its top-level keys are
        // database names.
        String jsonName = DefaultEnvUtil.getAppName() + "-"
                + DefaultEnvUtil.getAppVersion() + ".json";
        Map<String, Map<String, Object>> dbInfo = DBInfoReader.readDbInfo(jsonName);
        Map<String, Object> bktDBInfo = dbInfo.get(dbName);
        // An unknown database name makes getBucketConn return null, which the callers treat as no
        // connection.
        if(null == bktDBInfo)
        {
            LOGGER.error("Get the DBInfo of "+ dbName + " failed");
            return null;
        }
        String type = (String) bktDBInfo.get(DBInfoReader.TYPE);
        String serverName = (String) bktDBInfo.get("serverName");
        // Requires the entry to hold port and accessPort as integers for these casts and
        // unboxings.
        int port = (Integer)bktDBInfo.get("port");
        String host = (String) bktDBInfo.get("accessHost");
        int accessPort = (Integer)bktDBInfo.get("accessPort");

        String user = (String)bktDBInfo.get("user");
        String password = (String)bktDBInfo.get("passwd");
        return new DataSourceMeta(dbName, type, serverName, port, host, accessPort, user, password, "");
    }

    protected Connection getBucketConn(String dbName) throws ClassNotFoundException, SQLException, CipherException {
        //为了节约性能，最开始dataSrcMeta为NULL，取一次后不再取
        if (null == dataSrcMeta) {
            synchronized (objLock) {
                if (null == dataSrcMeta) {
                    dataSrcMeta = getBktSysDataSrcMeta(dbName);
                }
            }
        }
        if(null != dataSrcMeta) {
            // Each call builds a new connection, so the caller owns it and must close it.
            ConnectionBuilder builder = new ConnectionBuilder(dataSrcMeta);
            return builder.build();
        }
        return null;
    }

    /**
     * Re-encrypts one stored value by decrypting it with the shared key named "common_shared" and
     * encrypting the plaintext again under the same key type and name.
     */
    protected String getNewCipherInfo(String cipherCode) {
        //如果为空直接返回
        if (StringUtils.isEmpty(cipherCode))
        {
            // Null and empty both map to "", so a null column is written back as an empty string.
            return "";
        }
        char[] plain = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");
            char[] newCipher = cipher.encrypt(plain, KeyType.SHARE, "common_shared");
            return new String(newCipher);
        } catch (CipherException e) {
            LOGGER.error("decrypt cipherCode error.");
            // On a decrypt or encrypt failure the original ciphertext is returned, so that value
            // is written back unchanged.
            return cipherCode;
        } finally {
            // Zeroes the plaintext whether or not re-encryption succeeded; plain stays null if
            // decrypt itself threw.
            if (null != plain)
            {
                for (int i = 0; i < plain.length; i++)
                {
                    plain[i] = 0;
                }
            }
        }
    }

    /**
     * Logs a failed close instead of throwing, so it does not replace an SQLException that is
     * already propagating.
     */
    protected void closeConnection(Connection connection){
        if (null != connection) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.error("close conection error.");
            }
        }
    }

    protected void closePs(PreparedStatement ps) {
        if (null != ps) {
            try {
                ps.close();
            } catch (SQLException e) {
                LOGGER.error("close PreparedStatement error.");
            }
        }
    }

    /**
     * Same null-tolerant, log-only close, applied to a result set.
     */
    protected void closeResultSet(ResultSet resultSet) {
        if (null != resultSet) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                LOGGER.error("close PreparedStatement error.");
            }
        }
    }
}
