/*
 * Re-encrypts the password column of every nongatewayneconfig row in the puerbaseinv database.
 * updateCipher reads all id and password pairs, turning each password into its re-encrypted form
 * through the inherited getNewCipherInfo. It then writes the list back by id on a fresh
 * connection, with one executeUpdate per row.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.NonGatewayNEConfigEntity;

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
 * 	NonGatewayNEConfig数据表中的password字段更新密文
 */
public class NonGatewayNEKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(NonGatewayNEKeyUpdate.class);
    private static final String DB_NAME = "puerbaseinv";

    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        // A null list from a failed connection or an empty table ends the job in updateCipherInDB
        // without any writes.
        List<NonGatewayNEConfigEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    private void updateCipherInDB(List<NonGatewayNEConfigEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update");
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }
        // Closed automatically on exit; try-with-resources permits a null connection, which the
        // check below handles.
        try(Connection conn = getBucketConn(DB_NAME))
        {
            if(null == conn)
            {
                LOGGER.error("get the connection failed, the conn is null");
                return;
            }
            // Placeholder 1 is the new password and placeholder 2 the id key.
            final String preSql = "update nongatewayneconfig set password = ? where id = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (NonGatewayNEConfigEntity info: list) {
                    int i = 0;
                    ps.setString(++i, info.getPassword());
                    ps.setString(++i, info.getId());
                    // Each row goes out immediately; an error stops the loop, and earlier rows
                    // have already been executed.
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn("update success");
        } catch (SQLException e) {
            LOGGER.error("update db error.");
            throw e;
        }
    }

    /**
     * Returns null when no connection is available. Otherwise it returns every row; an
     * SQLException is thrown.
     */
    private List<NonGatewayNEConfigEntity> getCipherInfoEntities() throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get info.");
        List<NonGatewayNEConfigEntity> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        // This connection closes as the try exits, before the finally block closes the result set
        // and statement.
        try(Connection conn = getBucketConn(DB_NAME))
        {
            String sql = "SELECT id,password FROM nongatewayneconfig";
            if(null == conn)
            {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            if(null != resultSet)
            {
                while (resultSet.next())
                {
                    NonGatewayNEConfigEntity record = new NonGatewayNEConfigEntity();
                    record.setId(resultSet.getString("id"));
                    // Empty or null passwords become "", and passwords that cannot be decrypted
                    // are written back as read.
                    record.setPassword(getNewCipherInfo(resultSet.getString("password")));
                    result.add(record);
                }
            }
        } catch (SQLException e) {
            LOGGER.error("get record error.");
            throw e;
        } finally {
            closeResultSet(resultSet);
            closePs(ps);
        }
        return result;
    }
}
