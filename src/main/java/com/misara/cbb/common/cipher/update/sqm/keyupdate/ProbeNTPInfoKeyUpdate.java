/*
 * Rewrites the ntpPassword column of every probentpinfo row in sqmnetworkdb. The read collects
 * each id with its ntpPassword converted through the inherited getNewCipherInfo. The update writes
 * those values back, matching rows by id. Both phases obtain a separate connection from
 * getBucketConn and release it through try-with-resources. A missing connection is logged and ends
 * that phase without an exception.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.ProbeNTPInfoEntity;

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
 * ntppwd的密钥数据库更新
 *
 */
public class ProbeNTPInfoKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeNTPInfoKeyUpdate.class);
    private static final String DB_NAME = "sqmnetworkdb";

    @Override
    public void updateCipher() throws SQLException, CipherException,ClassNotFoundException {
        // All passwords are converted while reading, before the first update, so an exception
        // during conversion means no row is written here.
        List<ProbeNTPInfoEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    /**
     * 更新数据库
     * @param list 记录
     * @throws ClassNotFoundException
     */
    private void updateCipherInDB(List<ProbeNTPInfoEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to update");
        // Because CollectionUtils.isEmpty treats null as empty, the null from a failed connection
        // in the read ends the run here as well.
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }
        try (Connection conn = getBucketConn(DB_NAME)) {
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            //数据修改
            String preSql = "update probentpinfo set ntpPassword = ? where id = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (ProbeNTPInfoEntity info : list) {
                    // Reset for each row so ++i gives index 1 to ntpPassword and index 2 to id,
                    // matching the update's placeholders.
                    int i = 0;
                    ps.setString(++i, info.getNtpPassword());
                    ps.setString(++i, info.getId());
                    // One statement per row; this method has no step that reverts rows already
                    // updated if a later one throws.
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn( "update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.");
            throw e;
        }
    }
    /**
     * 获取需要的字段
     * @return NTP密码的记录
     * @throws ClassNotFoundException
     */
    private List<ProbeNTPInfoEntity> getCipherInfoEntities()
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to get info.");
        List<ProbeNTPInfoEntity> result = new ArrayList<>();
        try (Connection conn = getBucketConn(DB_NAME)) {
            String sql = "SELECT id,ntpPassword FROM probentpinfo";
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    ProbeNTPInfoEntity record = new ProbeNTPInfoEntity();
                    record.setId(resultSet.getString("id"));
                    record.setNtpPassword(getNewCipherInfo(resultSet.getString("ntpPassword")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            // A query error is logged and thrown, so no partial list is written back.
            LOGGER.error("get record error.");
            throw e;
        }
        return result;
    }
}
