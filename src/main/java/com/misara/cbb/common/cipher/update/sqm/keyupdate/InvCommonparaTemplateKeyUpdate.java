/*
 * Re-encrypts the same five secret columns for every row of tbl_inv_commonparatemplate in the
 * puerbaseinv database. updateCipher reads all rows first, turning each stored value into its
 * re-encrypted form through the inherited getNewCipherInfo. It then writes the whole list back,
 * keyed by uuid, on a second connection. Unlike the batched tbl_inv_commonpara job, each row is
 * sent with its own executeUpdate, and both connections are closed by try-with-resources.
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
 * tbl_inv_commonparatemplate数据表中的password,certf_passwd,encrypt_passwd,community_rd,community_wr字段更新密文
 */
public class InvCommonparaTemplateKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvCommonparaTemplateKeyUpdate.class);
    private static final String DB_NAME = "puerbaseinv";

    public void updateCipher() throws SQLException, CipherException, ClassNotFoundException {
        // A null result from a failed connection and an empty table both lead updateCipherInDB to
        // return without writing.
        List<InvCommonparaInfoEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    private void updateCipherInDB(List<InvCommonparaInfoEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to update.");
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.error("get record empty from db.");
            return;
        }

        // Try-with-resources closes the connection on every exit. It also accepts a null resource
        // and simply does not close it, which the check below relies on.
        try(Connection conn = getBucketConn(DB_NAME)) {
            if(null == conn)
            {
                LOGGER.error("get connection failed, the conn is null");
                return;
            }
            // Placeholders 1 to 5 take the cipher columns and 6 takes the uuid key, matching the
            // order of the setString calls.
            final String preSql = "update tbl_inv_commonparatemplate set password = ?, certf_passwd = ?, encrypt_passwd=?, " +
                    "community_rd = ?, community_wr = ? where uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)){
                for (InvCommonparaInfoEntity info: list) {
                    int i = 0;
                    ps.setString(++i, info.getPassword());
                    ps.setString(++i, info.getCertfPasswd());
                    ps.setString(++i, info.getEncryptPasswd());
                    ps.setString(++i, info.getCommunityRd());
                    ps.setString(++i, info.getCommunityWr());
                    ps.setString(++i, info.getUuid());
                    // Makes one round trip per row; a failure on any row throws, and earlier rows
                    // have already been executed.
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.error("update db error.");
                throw e;
            }
            LOGGER.warn("update success.");
        } catch (SQLException e) {
            LOGGER.error("get connection fail");
            throw e;
        }
    }

    private List<InvCommonparaInfoEntity> getCipherInfoEntities() throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn("start to get info.");
        // Collects every row with its secrets already re-encrypted; the update phase writes
        // exactly this list.
        List<InvCommonparaInfoEntity> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        // The try-with-resources closes the connection as the block exits; the finally block below
        // then closes the result set and statement.
        try(Connection conn = getBucketConn(DB_NAME))
        {
            String sql = "SELECT uuid,password,certf_passwd,encrypt_passwd,community_rd,community_wr FROM " +
                    "tbl_inv_commonparatemplate";
            if(null == conn)
            {
                LOGGER.error("get the connection failed, the conn is null");
                // Returns null rather than an empty list; the caller treats both the same way.
                return null;
            }
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            if(null != resultSet)
            {
                while (resultSet.next())
                {
                    InvCommonparaInfoEntity record = new InvCommonparaInfoEntity();
                    //uuid,password,certf_passwd,encrypt_passwd,community_rd,community_wr
                    record.setUuid(resultSet.getString("uuid"));
                    // Null or empty columns come back as "", and values that fail to decrypt are
                    // kept unchanged.
                    record.setPassword(getNewCipherInfo(resultSet.getString("password")));
                    record.setCertfPasswd(getNewCipherInfo(resultSet.getString("certf_passwd")));
                    record.setEncryptPasswd(getNewCipherInfo(resultSet.getString("encrypt_passwd")));
                    record.setCommunityRd(getNewCipherInfo(resultSet.getString("community_rd")));
                    record.setCommunityWr(getNewCipherInfo(resultSet.getString("community_wr")));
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
