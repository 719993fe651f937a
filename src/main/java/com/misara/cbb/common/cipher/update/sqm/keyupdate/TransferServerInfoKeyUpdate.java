/*
 * Re-encrypts the passWord column of the transferserverinfo table in the sqmiprandb bucket.
 * updateCipher first reads every row over one connection and passes each stored password through
 * the inherited getNewCipherInfo. It then opens a second connection and writes each converted
 * value back by id. Because the read phase finishes before the write phase starts, all conversions
 * happen before any row changes, and a rethrown read error means nothing is written.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.TransferServerInfoEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TransferServerInfoKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransferServerInfoKeyUpdate.class);

    /**
     * Bucket name passed to getBucketConn for both the read connection and the write connection.
     */
    private static final String DB_NAME = "sqmiprandb";


    /**
     * The read step runs to completion before the write step; a null or empty list from the read
     * step makes the write step return without touching the database.
     */
    @Override
    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        List<TransferServerInfoEntity> list = getCipherInfoEntities();

        updateCipherInDB(list);
    }

    /**
     * Write phase: each row gets its own prepared statement, so an SQLException on one row is
     * logged and the loop moves on to the next row instead of abandoning the rest.
     */
    private void updateCipherInDB(List<TransferServerInfoEntity> list) throws ClassNotFoundException, CipherException {

        LOGGER.warn("start to update");
        // isEmpty covers both the null returned when the read connection was null and a table with
        // no rows.
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }

        try (Connection conn = getBucketConn(DB_NAME);
             ) {
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            for (TransferServerInfoEntity record : list) {
                String sql = "update transferserverinfo set passWord = ? where id = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql);
                ) {
                    // Parameter order follows the SQL: index 1 takes the new password and index 2
                    // takes the row id.
                    int i = 1;
                    ps.setString(i++, record.getPassWord());
                    ps.setString(i++, record.getId());
                    ps.executeUpdate();
                } catch (SQLException e) {
                    LOGGER.error("update db error.");
                }
            }
            // Reached once every row has been attempted; a failure on an individual row shows up
            // only in the error log.
            LOGGER.warn("update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.");
        }
    }

    /**
     * Read phase: builds one entity per row holding its id and converted password, and returns
     * null rather than an empty list when no connection is available.
     */
    private List<TransferServerInfoEntity> getCipherInfoEntities() throws ClassNotFoundException,
        CipherException, SQLException {

        LOGGER.warn("start to get info.");
        List<TransferServerInfoEntity> result = new ArrayList<>();
        try (Connection conn = getBucketConn(DB_NAME);
        ) {
            String sql = "SELECT id,passWord FROM transferserverinfo";
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {

                while (resultSet.next()) {
                    TransferServerInfoEntity record = new TransferServerInfoEntity();
                    record.setId(resultSet.getString("id"));
                    // The stored value is replaced here by getNewCipherInfo's result, so the list
                    // already holds exactly what the write phase will store.
                    record.setPassWord(getNewCipherInfo(resultSet.getString("passWord")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            // A read error is logged and thrown, so no partial list is written back.
            LOGGER.error("get record error.");
            throw e;
        }

        return result;
    }
}
