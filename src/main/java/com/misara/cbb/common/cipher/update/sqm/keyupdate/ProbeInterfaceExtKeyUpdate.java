/*
 * Rewrites the pppoePwd column of every probeinterfaceext row in the sqmnetworkdb database.
 * updateCipher first reads each row's id and pppoePwd and passes the stored value through the
 * inherited getNewCipherInfo. It then writes each converted value back by id. The read and the
 * write each open their own connection with getBucketConn and close it through try-with-resources,
 * so no connection is held between the two phases. A null connection ends either phase with a
 * logged error and no exception.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.entity.ProbeInterfaceExtEntity;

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
 * ProbeInterfaceExtKeyUpdatorKey的密钥数据库更新
 *
 */
public class ProbeInterfaceExtKeyUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeInterfaceExtKeyUpdate.class);
    private static final String DB_NAME = "sqmnetworkdb";

    @Override
    public void updateCipher() throws SQLException,CipherException, ClassNotFoundException {
        // The read finishes, with every value converted, before any row is updated, so an
        // exception from getNewCipherInfo stops the run before this class writes anything.
        List<ProbeInterfaceExtEntity> list = getCipherInfoEntities();
        updateCipherInDB(list);
    }

    /**
     * 更新数据库
     * @param list 记录
     * @throws ClassNotFoundException
     */
    private void updateCipherInDB(List<ProbeInterfaceExtEntity> list) throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to update");
        // CollectionUtils.isEmpty is true for null as well as for an empty list, so the null
        // returned when the read gets no connection also ends here without touching the table.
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
            String preSql = "update probeinterfaceext set pppoePwd = ? where id = ?";
            try (PreparedStatement ps = conn.prepareStatement(preSql)) {
                for (ProbeInterfaceExtEntity info : list) {
                    // Reset for each row so ++i gives 1 for pppoePwd and 2 for id, which matches
                    // the placeholder order in preSql.
                    int i = 0;
                    ps.setString(++i, info.getPppoePwd());
                    ps.setString(++i, info.getId());
                    // Each row is sent as its own statement; if one fails, this method does
                    // nothing to undo the rows already sent.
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
     * @return ProbeInterfaceExtKeyUpdatorKey的记录
     * @throws ClassNotFoundException
     */
    private List<ProbeInterfaceExtEntity> getCipherInfoEntities()
            throws ClassNotFoundException, CipherException, SQLException {
        LOGGER.warn( "start to get info.");
        List<ProbeInterfaceExtEntity> result = new ArrayList<>();
        try (Connection conn = getBucketConn(DB_NAME)) {
            if (null == conn) {
                LOGGER.error("get the connection failed, the conn is null");
                return null;
            }

            String sql = "SELECT id,pppoePwd FROM probeinterfaceext";
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    ProbeInterfaceExtEntity record = new ProbeInterfaceExtEntity();
                    record.setId(resultSet.getString("id"));
                    record.setPppoePwd(getNewCipherInfo(resultSet.getString("pppoePwd")));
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
