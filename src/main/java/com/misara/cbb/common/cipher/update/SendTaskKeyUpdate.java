/*
 * Re-encrypts the password-like values stored in tbl_send_task_info with the shared key
 * "common_shared" and writes them back. updateCipher runs two steps in order:
 * getCipherInfoEntities selects every row whose propertyName contains "pwd" and re-encrypts each
 * value in memory, then updateCipherInDB writes the new values back row by row. Each step opens
 * and closes its own connection through getBucketConn. The connection metadata is read once from
 * the deployment's database info JSON and cached in dataSrcMeta, guarded by objLock.
 */
package com.misara.cbb.common.cipher.update;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.misara.cbb.common.util.DBInfoReader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SendTaskKeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(SendTaskKeyUpdate.class);

    /**
     * Key used to pick this database's entry out of the database info map; it is also passed as
     * the data source name.
     */
    private static final String DB_NAME = "reportframeworkdb";

    /**
     * Stays null until a lookup succeeds, so a failed lookup is retried on the next getBucketConn
     * call.
     */
    private volatile DataSourceMeta dataSrcMeta = null;

    private final Object objLock = new Object();

    /**
     * Builds a new ObjectMapper on every call, and wraps a serialization failure in an
     * IllegalArgumentException whose message includes obj's toString.
     */
    public static String toJson(Object obj) {
        try {
            return new ObjectMapper().writeValueAsString(obj);
        } catch (IOException ex) {
            LOGGER.error("Parser to json error.", ex);
            throw new IllegalArgumentException("Parser obj to json error, obj = " + obj, ex);
        }
    }

    /**
     * When reading finds no connection (null) or no matching rows, updateCipherInDB logs and
     * returns without changing any row.
     */
    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        List<SendTaskInfoEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    private void updateCipherInDB(List<SendTaskInfoEntity> list)
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update");
        // isEmpty also treats the null returned when no connection was available as empty.
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }
        Connection conn = null;
        try {
            conn = getBucketConn();
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            String preSql = "update tbl_send_task_info set propertyValue = ? where taskId = ? and propertyName = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (SendTaskInfoEntity info: list) {
                    // The index restarts for every row, so positions 1, 2 and 3 line up with the
                    // placeholders for value, taskId and propertyName.
                    int i = 0;
                    ps.setString(++i, info.getPropertyValue());
                    ps.setString(++i, info.getTaskId());
                    ps.setString(++i, info.getPropertyName());
                    // Each row is a separate statement with no batching, so rows updated before an
                    // error stay changed; the error is thrown.
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn("update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.", e);
            throw e;
        } finally {
            closeConnection(conn);
        }
    }

    private void closeConnection(Connection connection) {
        if (null != connection) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.error("close conection error.");
            }
        }
    }

    private void closePs(PreparedStatement ps) {
        if (null != ps) {
            try {
                ps.close();
            } catch (SQLException e) {
                LOGGER.error("close PreparedStatement error.");
            }
        }
    }

    /**
     * Returns null without a connection. A query error is thrown. Returned values are already
     * re-encrypted.
     */
    private List<SendTaskInfoEntity> getCipherInfoEntities()
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get info.");
        Connection conn = null;
        List<SendTaskInfoEntity> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            // LIKE '%pwd%' matches any propertyName containing "pwd" anywhere in the name, not
            // only one equal to it.
            String sql = "SELECT taskId,propertyName,propertyValue FROM tbl_send_task_info where propertyName like '%pwd%'";
            conn = getBucketConn();
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            if (null != resultSet) {
                while (resultSet.next()) {
                    SendTaskInfoEntity record = new SendTaskInfoEntity();
                    record.setTaskId(resultSet.getString("taskId"));
                    record.setPropertyName(resultSet.getString("propertyName"));
                    // The value is re-encrypted while the rows are read, so the list already holds
                    // the new ciphertext; a value that fails to decrypt is kept as it was read.
                    record.setPropertyValue(getNewCipherInfo(resultSet.getString("propertyValue")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            LOGGER.error("get record error.");
            throw e;
        } finally {
            // Closes the result set, then the statement, then the connection; a close error is
            // only logged, so it never hides the outcome of the query.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    LOGGER.error("close resultSet error.");
                }
            }
            closePs(ps);
            closeConnection(conn);
        }
        return result;
    }

    private DataSourceMeta getBktSysDataSrcMeta() {
        // The file name joins the app name and version, e.g. name "app" and version "1.0" give
        // "app-1.0.json".
        String jsonName = DefaultEnvUtil.getAppName() + "-" + DefaultEnvUtil.getAppVersion() + ".json";
        Map<String, Map<String, Object>> dbInfo = DBInfoReader.readDbInfo(jsonName);
        Map<String, Object> bktDBInfo = dbInfo.get(DB_NAME);
        if (null == bktDBInfo) {
            LOGGER.error("Get the DBInfo of " + DB_NAME + " failed");
            return null;
        }
        String type = (String) bktDBInfo.get(DBInfoReader.TYPE);
        String serverName = (String) bktDBInfo.get("serverName");
        // Both ports must be present and stored as Integer; otherwise the cast or the unboxing to
        // int throws.
        int port = (Integer) bktDBInfo.get("port");
        String host = (String) bktDBInfo.get("accessHost");
        int accessPort = (Integer) bktDBInfo.get("accessPort");
        String user = (String) bktDBInfo.get("user");
        String password = (String) bktDBInfo.get("passwd");
        return new DataSourceMeta(DB_NAME, type, serverName, port, host, accessPort, user, password, "");
    }

    private Connection getBucketConn() throws ClassNotFoundException, SQLException, CipherException {
        // Double-checked locking: the volatile field makes the cached metadata visible to every
        // thread, and the lock keeps concurrent first callers from each reading the file.
        if (null == dataSrcMeta) {
            synchronized (objLock) {
                if (null == dataSrcMeta) {
                    dataSrcMeta = getBktSysDataSrcMeta();
                }
            }
        }
        if (null != dataSrcMeta) {
            // Builds a new connection on each call; the caller owns it and must close it.
            ConnectionBuilder builder = new ConnectionBuilder(dataSrcMeta);
            return builder.build();
        }
        return null;
    }

    /**
     * Decrypts and encrypts with the same key type and key name. An empty or null input gives "",
     * and a CipherException returns the input unchanged, so that value is written back as it was.
     */
    private String getNewCipherInfo(String cipherCode) {
        if (StringUtils.isEmpty(cipherCode)) {
            return "";
        }
        char[] plain = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");
            char[] newCipher = cipher.encrypt(plain, KeyType.SHARE, "common_shared");
            return new String(newCipher);
        } catch (CipherException e) {
            return cipherCode;
        } finally {
            // Clears the plaintext array in finally so the decrypted password does not stay in
            // memory, on success or failure.
            if (plain != null) {
                for (int i = 0; i < plain.length; i++) {
                    plain[i] = '\0';
                }
            }
        }
    }

}
