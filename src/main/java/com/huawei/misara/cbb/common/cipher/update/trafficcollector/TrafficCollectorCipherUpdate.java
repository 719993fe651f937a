/*
 * Reads stored password ciphers from two tables of trafficcollectordb, passes each one through the
 * inherited getNewCipherInfo and writes the results back. Each update runs in two phases, and each
 * phase takes its own connection from getBucketConn. A read method builds a list of key and
 * new-cipher pairs. A write method then issues one UPDATE per list element, keyed by servername or
 * templateid. A null connection in either phase is logged and leads to no writes, while an
 * SQLException is logged and rethrown. No commit or rollback is issued here.
 */
package com.huawei.misara.cbb.common.cipher.update.trafficcollector;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.misara.cbb.common.cipher.update.trafficcollector.model.GrpcTemplate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.KeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.model.FTP;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TrafficCollectorCipherUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrafficCollectorCipherUpdate.class);
    /**
     * Every getBucketConn call uses this name, so both tables are read and written through the
     * same database.
     */
    private static final String DB_NAME = "trafficcollectordb";

    /**
     * If the read finds no rows, the list is empty and the write step logs that and does nothing.
     * A read or write error is thrown.
     */
    public void updateFtpParamCipher() throws SQLException, CipherException, ClassNotFoundException {
        // The read finishes and closes its connection before the write opens a new one.
        List<FTP> list = getFtpCipherInfo();
        updateFtpCipherInDB(list);
    }

    /**
     * Rows whose templateid is not positive are dropped during the read, so their passwords are
     * never rewritten.
     */
    public void updateGrpcCipher() throws SQLException, CipherException, ClassNotFoundException {
        List<GrpcTemplate> list = getGrpcCipherInfo();
        updateGrpcCipherInDB(list);
    }

    /**
     * Every ftpEncP is re-encrypted before any update runs. If reading fails partway, the error is
     * thrown and nothing is rewritten.
     */
    private List<FTP> getFtpCipherInfo() throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get ftp parameters info.");
        List<FTP> result = new ArrayList<>();
        String sql = "select servername,ftpEncP from ftpconfig";
        try (Connection conn = getBucketConn(DB_NAME)) {
            if (conn == null) {
                LOGGER.error("get the db connection failed!!!");
                // An empty list goes back to the caller, so the write step logs it as "record
                // empty" and the call ends without an error.
                return Collections.emptyList();
            }
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {
                // Each cipher is converted as its row is read. A CipherException is not caught by
                // the SQLException handler, so it propagates after the statement and connection
                // close.
                while (resultSet.next()) {
                    FTP updateFtpInfo = new FTP();
                    updateFtpInfo.setServername(resultSet.getString("servername"));
                    updateFtpInfo.setFtpEncP(getNewCipherInfo(resultSet.getString("ftpEncP")));
                    result.add(updateFtpInfo);
                }
            }
        } catch (SQLException sqlError) {
            LOGGER.error("get record error.");
            // Rethrown after logging, so the entry class can exit with status 1.
            throw sqlError;
        }
        return result;
    }

    private List<GrpcTemplate> getGrpcCipherInfo() throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get grpc template info.");
        List<GrpcTemplate> result = new ArrayList<>();
        String sql = "select templateid,password from tbl_grpc_template_details";
        try (Connection conn = getBucketConn(DB_NAME)) {
            if (conn == null) {
                LOGGER.error("DB connection failed !!!");
                return Collections.emptyList();
            }
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    // getLong returns 0 for SQL NULL, so null, 0 and negative ids are all skipped.
                    // For example, an id of 7 is kept and an id of -1 is dropped.
                    if (resultSet.getLong("templateid") > 0) {
                        GrpcTemplate updateGrpcTemplateInfo = new GrpcTemplate();
                        updateGrpcTemplateInfo.setTemplateid(resultSet.getLong("templateid"));
                        updateGrpcTemplateInfo.setGrpcPassword(getNewCipherInfo(resultSet.getString("password")));
                        result.add(updateGrpcTemplateInfo);
                    }
                }
            }
        } catch (SQLException sqlError) {
            LOGGER.error("get record error.");
            throw sqlError;
        }
        return result;
    }

    private void updateFtpCipherInDB(List<FTP> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update ftp parameters");
        // An empty list means no rows were found.
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
        } else {
            try (Connection conn = getBucketConn(DB_NAME)) {
                // With no connection nothing is written, yet the success message below is still
                // logged.
                if (conn == null) {
                    LOGGER.error("Failed to get the db connection");
                } else {
                    String sql = "update ftpconfig set ftpEncP = ? where servername = ?";
                    try (PreparedStatement ps = conn.prepareStatement(sql)) {
                        for (FTP ftp : list) {
                            // The counter restarts for every row, so parameter 1 is always the new
                            // cipher and parameter 2 the servername.
                            int i = 0;
                            ps.setString(++i, ftp.getFtpEncP());
                            ps.setString(++i, ftp.getServername());
                            // If two rows share a servername, each UPDATE hits both of them, so
                            // both end with the cipher of the last such list entry.
                            ps.executeUpdate();
                        }
                    } catch (SQLException psSqlError) {
                        LOGGER.error("update ftp parameters error.");
                        // This inner rethrow is caught and logged again by the outer handler, so
                        // one failure gives two error lines.
                        throw psSqlError;
                    }
                }
                LOGGER.warn("update ftp parameters success in db");
            } catch (SQLException sqlError) {
                LOGGER.error("update ftp parameters error.");
                throw sqlError;
            }
        }
    }

    private void updateGrpcCipherInDB(List<GrpcTemplate> list)
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update grpc template info");
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
        } else {
            try (Connection conn = getBucketConn(DB_NAME)) {
                if (conn == null) {
                    LOGGER.error("get the connection failed, the conn is null");
                } else {
                    // The same two-phase pattern as the FTP write, keyed by the numeric
                    // templateid.
                    String sql = "update tbl_grpc_template_details set password = ? where templateid = ?";
                    try (PreparedStatement ps = conn.prepareStatement(sql)) {
                        for (GrpcTemplate grpcTemp : list) {
                            int i = 0;
                            ps.setString(++i, grpcTemp.getGrpcPassword());
                            // Bound with setLong to match the getLong used when the row was read.
                            ps.setLong(++i, grpcTemp.getTemplateid());
                            ps.executeUpdate();
                        }
                    } catch (SQLException psSqlError) {
                        LOGGER.error("update grpc template info error.");
                        throw psSqlError;
                    }
                }
                LOGGER.warn("update grpc template info success in db");
            } catch (SQLException sqlError) {
                LOGGER.error("update grpc template info error.");
                throw sqlError;
            }
        }
    }

}
