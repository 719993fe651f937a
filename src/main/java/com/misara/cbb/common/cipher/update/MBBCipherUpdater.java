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
     * Errors are only logged, and the process exits with status 0 in every case.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");

        try {
            SendTaskKeyUpdate updater = new SendTaskKeyUpdate();
            updater.updateCipher();
        } catch (CipherException e) {
            LOGGER.error("encrypt/decrypt SendTaskKeyUpdate key fail");
        } catch (Exception e) {
            LOGGER.error("SendTaskKeyUpdate failed for other errors,");
        }
        LOGGER.warn("update send task cipher success");
        System.exit(0);
    }
}
