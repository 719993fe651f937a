package com.misara.cbb.common.cipher.update.sqm;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.TwampFTPConfigKeyUpdate;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TwampFTPCipherUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampFTPCipherUpdater.class);

    private TwampFTPCipherUpdater() {

    }

    /**
     * Single step. After success main returns without System.exit, so the JVM stays up while any
     * non-daemon thread remains; a failure ends it with status 1.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        try {
            TwampFTPConfigKeyUpdate twampFTPConfigKeyUpdate = new TwampFTPConfigKeyUpdate();
            twampFTPConfigKeyUpdate.updateCipher();
        } catch (CipherException | ClassNotFoundException | SQLException e) {
            LOGGER.error("encrypt/decrypt TwampFTP key fail", e);
            System.exit(1);
        }
        LOGGER.warn("update send task cipher success");
    }
}
