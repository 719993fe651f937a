package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.encrypt.cbb.CipherException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs SendTaskKeyUpdate to re-encrypt the send task ciphers.
 */
public final class MBBCipherUpdater {

    private MBBCipherUpdater() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(MBBCipherUpdater.class);

    /**
     * Exits with status 0 after the update, or with status 1 after logging why it failed.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");

        try {
            SendTaskKeyUpdate updater = new SendTaskKeyUpdate();
            updater.updateCipher();
        } catch (CipherException e) {
            LOGGER.error("encrypt/decrypt SendTaskKeyUpdate key fail", e);
            System.exit(1);
        } catch (Exception e) {
            LOGGER.error("SendTaskKeyUpdate failed for other errors,", e);
            System.exit(1);
        }
        LOGGER.warn("update send task cipher success");
        System.exit(0);
    }
}
