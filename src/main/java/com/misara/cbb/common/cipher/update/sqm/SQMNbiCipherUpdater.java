package com.misara.cbb.common.cipher.update.sqm;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.TransferServerInfoKeyUpdate;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SQMNbiCipherUpdater {
    /**
     * Create a log instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SQMNbiCipherUpdater.class);

    private SQMNbiCipherUpdater() {

    }

    /**
     * Single step: the transfer-server update. Only the three listed checked exceptions are
     * caught, and end the process with status 1. An unchecked one leaves main before the final log
     * and System.exit.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        try {
            TransferServerInfoKeyUpdate transferServerInfoKeyUpdate = new TransferServerInfoKeyUpdate();
            transferServerInfoKeyUpdate.updateCipher();
        } catch (CipherException | SQLException | ClassNotFoundException e) {
            LOGGER.error("encrypt/decrypt SendTaskKeyUpdate key fail", e);
            System.exit(1);
        }
        LOGGER.warn("update send task cipher success");
        System.exit(0);
    }

}
