package com.huawei.misara.cbb.common.cipher.update.trafficcollector;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.KeyUpdate;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GrpcTemplateCipherUpdater extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcTemplateCipherUpdater.class);

    /**
     * Entry point that re-encrypts the stored GRPC template passwords. Cipher, driver and SQL
     * failures are logged here and end the process with status 1.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update GRPC Template cipher.");
        try {
            TrafficCollectorCipherUpdate grpcTemplateCipher = new TrafficCollectorCipherUpdate();
            grpcTemplateCipher.updateGrpcCipher();
        } catch (CipherException | ClassNotFoundException | SQLException e) {
            LOGGER.error("encrypt/decrypt GRPC Template cipher fail", e);
            System.exit(1);
        }
        LOGGER.warn("update GRPC Template cipher success");
    }
}
