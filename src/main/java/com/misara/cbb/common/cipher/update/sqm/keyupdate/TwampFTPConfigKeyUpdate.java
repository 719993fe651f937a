/*
 * Re-encrypts the ftpEncP column of the ftp table in the sqmnetworkdb bucket using two phases. The
 * first phase reads every row's ftpAccountType and the value returned by the inherited
 * getNewCipherInfo for its ftpEncP. The second phase writes those values back over a fresh
 * connection. A read error is rethrown before any write happens, while a null connection in either
 * phase only logs and returns.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.model.FTP;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TwampFTPConfigKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampFTPConfigKeyUpdate.class);
    private static final String DB_NAME = "sqmnetworkdb";
    @Override
    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        List<FTP> list = getCipherInfoEntities();

        updateCipherInDB(list);
    }

    /**
     * Returns null when getBucketConn gives no connection, and updateCipherInDB treats that the
     * same as an empty result.
     */
    private List<FTP> getCipherInfoEntities() throws ClassNotFoundException, CipherException, SQLException{
        LOGGER.warn("start to get info.");
        List<FTP> result = new ArrayList<>();

        String sql = "select ftpAccountType,ftpEncP from ftp";

        try (Connection conn = getBucketConn(DB_NAME); ) {
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {

                while (resultSet.next()) {
                    FTP record = new FTP();
                    // ftpAccountType is the only key kept and is what the update matches on; JDBC
                    // getInt yields 0 for a SQL NULL.
                    record.setFtpAccountType(resultSet.getInt("ftpAccountType"));
                    record.setFtpEncP(getNewCipherInfo(resultSet.getString("ftpEncP")));
                    result.add(record);
                }
            }
        } catch (SQLException se) {
            // A read error is logged and thrown, so no partial list is written.
            LOGGER.error("get record error.");
            throw se;
        }

        return result;
    }

    /**
     * Each row is written with its own statement, so a failing row is logged and skipped and the
     * remaining rows still get their new value.
     */
    private void updateCipherInDB(List<FTP> list) throws ClassNotFoundException, CipherException {
        LOGGER.warn("start to update");
        // isEmpty is true both for the null returned by the read phase and for an empty table.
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
            for (FTP record : list) {

                String sql = "update ftp set ftpEncP = ? where ftpAccountType = ?";
                try (PreparedStatement pt = conn.prepareStatement(sql)) {
                    // Parameter 1 is the converted cipher text and parameter 2 is the account type
                    // used in the where clause.
                    pt.setString(1, record.getFtpEncP());
                    pt.setInt(2, record.getFtpAccountType());
                    pt.executeUpdate();
                } catch (SQLException e) {
                    LOGGER.error("update db error.");
                }
            }
            // Reached after every row has been attempted; individual row failures are visible only
            // in the error log.
            LOGGER.warn("update success");
        } catch (SQLException se) {
            LOGGER.error("update db error.");
        }
    }
}
