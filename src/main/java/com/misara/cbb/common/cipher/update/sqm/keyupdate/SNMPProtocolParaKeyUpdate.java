/*
 * Rewrites four credential columns of tbl_inventory_4030 in the trafficinvcollectordb database for
 * rows with status=0. The read converts each stored value through the inherited getNewCipherInfo
 * and keys the record on R4030_P1902. The update writes the converted values back in JDBC batches.
 * Each phase opens its own connection manually and passes it to closeConnection in a finally
 * block.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.BeanSNMPProtocolPara;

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
 * SNMPProtocolPara的密钥数据库更新
 *
 */
public class SNMPProtocolParaKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(SNMPProtocolParaKeyUpdate.class);
    private static final String DB_NAME = "trafficinvcollectordb";
    /**
     * Parameter positions in the update statement: 1 to 4 are the four credential columns in the
     * order of the SET clause, and 5 is the R4030_P1902 key.
     */
    private static final int NUM_1 = 1;
    private static final int NUM_2 = 2;
    private static final int NUM_3 = 3;
    private static final int NUM_4 = 4;
    private static final int NUM_5 = 5;
    /**
     * Number of queued updates sent with each executeBatch call inside the loop.
     */
    private static final int BATCH_SIZE = 3000;

    @Override
    public void updateCipher() throws SQLException,CipherException, ClassNotFoundException {
        List<BeanSNMPProtocolPara> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    /**
     * 更新数据库
     * @param list 记录
     * @throws ClassNotFoundException
     */
    private void updateCipherInDB(List<BeanSNMPProtocolPara> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to update");
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }
        Connection conn = null;
        try {
            conn = getBucketConn(DB_NAME);
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            //数据修改
            String sql = "update tbl_inventory_4030 set R4030_P1016 = ?, R4030_P1018 = ?, R4030_P1007 = ?, R4030_P1006 = ? where R4030_P1902 = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                int count = 0;
                for (BeanSNMPProtocolPara info : list) {
                    count++;
                    // Each getter must go back to the column it was read from: auth password to
                    // P1016, encrypt password to P1018, get community to P1007 and set community
                    // to P1006. The select list orders these columns differently, so match them by
                    // name, not position.
                    ps.setString(NUM_1, info.getAuthpassword());
                    ps.setString(NUM_2, info.getEncryptpassword());
                    ps.setString(NUM_3, info.getGetCommunity());
                    ps.setString(NUM_4, info.getSetCommunity());
                    ps.setString(NUM_5, info.getId());
                    ps.addBatch();
                    // With 7000 rows the batch is sent when count reaches 3000 and 6000, and the
                    // executeBatch after the loop sends the last 1000.
                    if (count % BATCH_SIZE == 0) {
                        ps.executeBatch();
                    }
                }
                // Sends the rows left after the last full batch of 3000; when the row count is an
                // exact multiple, this batch is empty.
                ps.executeBatch();
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn( "update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.");
            throw e;
        } finally {
            // Runs on every exit, including the early return for a null connection, because this
            // connection is not opened through try-with-resources.
            closeConnection(conn);
        }
    }
    /**
     * 获取需要的字段
     * @return BeanSNMPProtocolPara的记录
     * @throws ClassNotFoundException
     */
    private List<BeanSNMPProtocolPara> getCipherInfoEntities()
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to get info.");
        Connection conn = null;
        List<BeanSNMPProtocolPara> result = new ArrayList<>();
        try {
            // The status=0 filter limits conversion to those rows; rows with any other status keep
            // their stored values.
            String sql = "select R4030_P1902,R4030_P1016,R4030_P1018,R4030_P1006,R4030_P1007 FROM tbl_inventory_4030 where status=0";
            conn = getBucketConn(DB_NAME);
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }

            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    BeanSNMPProtocolPara record = new BeanSNMPProtocolPara();
                    record.setId(resultSet.getString("R4030_P1902"));
                    record.setAuthpassword(getNewCipherInfo(resultSet.getString("R4030_P1016")));
                    record.setEncryptpassword(getNewCipherInfo(resultSet.getString("R4030_P1018")));
                    record.setGetCommunity(getNewCipherInfo(resultSet.getString("R4030_P1007")));
                    record.setSetCommunity(getNewCipherInfo(resultSet.getString("R4030_P1006")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            LOGGER.error("get record error.");
            throw e;
        } finally {
            closeConnection(conn);
        }
        return result;
    }
}
