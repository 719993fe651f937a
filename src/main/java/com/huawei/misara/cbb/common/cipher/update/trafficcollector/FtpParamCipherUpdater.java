package com.huawei.misara.cbb.common.cipher.update.trafficcollector;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.KeyUpdate;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FtpParamCipherUpdater extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtpParamCipherUpdater.class);

    /**
     * Entry point that re-encrypts the stored FTP passwords in trafficcollectordb. Cipher, driver
     * and SQL failures are logged here and end the process with status 1.
     */
    public static void main(String[] args)  {
        LOGGER.warn("start update ftp parameters cipher.");
        try {
            TrafficCollectorCipherUpdate ftpParmCipher = new TrafficCollectorCipherUpdate();
            ftpParmCipher.updateFtpParamCipher();
        } catch (CipherException | ClassNotFoundException | SQLException e) {
            LOGGER.error("encrypt/decrypt ftp parameters cipher fail", e);
            System.exit(1);
        }
        LOGGER.warn("update ftp parameters cipher success");
    }
}
