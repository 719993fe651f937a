/*
 * Re-encrypts the five secret columns of every tbl_inv_commonpara row in the puerbaseinv database.
 * updateCipher first reads all rows and passes each stored value through the inherited
 * getNewCipherInfo, holding the rewritten values in memory. It then opens a second connection and
 * writes them back by uuid in JDBC batches. The read must finish before the write starts, because
 * the write phase only sees the list it is handed.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.InvCommonparaInfoEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 *	tbl_inv_commonpara数据表中的password,certf_passwd,encrypt_passwd,community_rd,community_wr字段更新密文
 */

public class InvCommonparaKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvCommonparaKeyUpdate.class);
    private static final String DB_NAME = "puerbaseinv";

    /**
     * Number of rows queued on the statement before it is flushed with executeBatch.
     */
    private static final int BATCH_SIZE = 3000;

    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        // A null list from a failed connection and an empty list both make updateCipherInDB log
        // and return without writing, since CollectionUtils.isEmpty treats null as empty.
        List<InvCommonparaInfoEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    private void updateCipherInDB(List<InvCommonparaInfoEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update");
        // Counts the rows queued so far and drives the flush every BATCH_SIZE rows.
        int count = 0;
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }
        Connection conn = null;
        try {
            // Opens a new connection built from the cached data source description, because the
            // read phase already closed its own connection.
            conn = getBucketConn(DB_NAME);
            if(null == conn)
            {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            // The parameter order must match the ++i sequence below: the five cipher columns
            // first, then uuid as the key.
            final String preSql = "update tbl_inv_commonpara set password = ?, certf_passwd = ?, encrypt_passwd=?, " +
                    "community_rd = ?, community_wr = ? where uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (InvCommonparaInfoEntity info: list) {
                    count++;
                    // Restarts for each row, so the pre-increments bind indexes 1 to 6.
                    int i = 0;
                    ps.setString(++i, info.getPassword());
                    ps.setString(++i, info.getCertfPasswd());
                    ps.setString(++i, info.getEncryptPasswd());
                    ps.setString(++i, info.getCommunityRd());
                    ps.setString(++i, info.getCommunityWr());
                    ps.setString(++i, info.getUuid());
                    ps.addBatch();
                    // Flushes each full batch. With 7000 rows, flushes happen at rows 3000 and
                    // 6000, and the last 1000 rows go in the final executeBatch below.
                    if (count % BATCH_SIZE == 0) {
                        ps.executeBatch();
                    }
                }
                // Sends the rows that remain after the last full batch.
                ps.executeBatch();
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn("update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.");
            throw e;
        } finally {
            // Runs on every path after the connection attempt, including the null-connection
            // return; closeConnection skips null.
            closeConnection(conn);
        }
    }

    /**
     * Returns null when no connection is available. An SQLException that ends the loop early is
     * thrown.
     */
    private List<InvCommonparaInfoEntity> getCipherInfoEntities() throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get info.");
        Connection conn = null;
        // Holds every row with its secrets already re-encrypted, which is exactly what the update
        // phase writes.
        List<InvCommonparaInfoEntity> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            String sql = "SELECT uuid,password,certf_passwd,encrypt_passwd,community_rd,community_wr FROM " +
                    "tbl_inv_commonpara";
            conn = getBucketConn(DB_NAME);
            if(null == conn)
            {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            while (resultSet.next())
            {
                InvCommonparaInfoEntity record = new InvCommonparaInfoEntity();
                //uuid,password,certf_passwd,encrypt_passwd,community_rd,community_wr
                record.setUuid(resultSet.getString("uuid"));
                // Each secret column is decrypted and re-encrypted here. An empty or null value
                // becomes "", and a value that fails to decrypt is kept as stored.
                record.setPassword(getNewCipherInfo(resultSet.getString("password")));
                record.setCertfPasswd(getNewCipherInfo(resultSet.getString("certf_passwd")));
                record.setEncryptPasswd(getNewCipherInfo(resultSet.getString("encrypt_passwd")));
                record.setCommunityRd(getNewCipherInfo(resultSet.getString("community_rd")));
                record.setCommunityWr(getNewCipherInfo(resultSet.getString("community_wr")));
                result.add(record);
            }
        } catch (SQLException e) {
            LOGGER.error("get record error.");
            throw e;
        } finally {
            // Closes the resources in reverse order of opening. Each helper skips null, so an
            // early return before a resource exists needs no extra checks.
            closeResultSet(resultSet);
            closePs(ps);
            closeConnection(conn);
        }
        return result;
    }
}
