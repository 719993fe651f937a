/*
 * Rewrites the proKey column of every probekey row in sqmnetworkdb. updateCipher reads all id and
 * proKey pairs, converting each stored key with the inherited getNewCipherInfo. It then updates
 * each row by id with the converted key. Each phase gets its own connection from getBucketConn,
 * which try-with-resources closes when the phase ends. If no connection is obtained, the phase
 * logs an error and returns without throwing, so updateCipher itself completes normally.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.ProbeKeyEntity;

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
 * ProbeKeyUpdatorKey的密钥数据库更新
 *
 */
public class ProbeKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeKeyUpdate.class);
    private static final String DB_NAME = "sqmnetworkdb";

    @Override
    public void updateCipher() throws SQLException,CipherException, ClassNotFoundException {
        // Conversion of all keys happens in the read, before the update starts, so a failure while
        // converting leaves no row updated by this class.
        List<ProbeKeyEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    /**
     * 更新数据库
     * @param list 记录
     * @throws ClassNotFoundException
     */
    private void updateCipherInDB(List<ProbeKeyEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to update");
        // A null list, returned when the read had no connection, counts as empty for
        // CollectionUtils.isEmpty, so both cases return here with only an error log.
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
            String preSql = "update probekey set proKey = ? where id = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (ProbeKeyEntity info : list) {
                    // Starting from 0 each time makes ++i bind proKey to placeholder 1 and id to
                    // placeholder 2.
                    int i = 0;
                    ps.setString(++i, info.getProKey());
                    ps.setString(++i, info.getId());
                    // Updates go out one row at a time; an exception partway leaves earlier rows
                    // as this loop sent them.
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
     * @return ProbeKeyUpdatorKey的记录
     * @throws ClassNotFoundException
     */
    private List<ProbeKeyEntity> getCipherInfoEntities()
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to get info.");
        List<ProbeKeyEntity> result = new ArrayList<>();
        try (Connection conn = getBucketConn(DB_NAME)) {
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }

            String sql = "SELECT id,proKey FROM probekey";
            try (PreparedStatement ps = conn.prepareStatement(sql);
                    ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    ProbeKeyEntity record = new ProbeKeyEntity();
                    record.setId(resultSet.getString("id"));
                    record.setProKey(getNewCipherInfo(resultSet.getString("proKey")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            // A failed query is logged and thrown, so no partial list is written back.
            LOGGER.error("get record error.");
            throw e;
        }
        return result;
    }
}
