package com.misara.cbb.common.cipher.update.sqm;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.InvCommonparaKeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.InvCommonparaTemplateKeyUpdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PuerBaseInvCipherUpdater {
    /**
     * Create a log instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PuerBaseInvCipherUpdater.class);

    private PuerBaseInvCipherUpdater() {

    }

    /**
     * Updates common parameters, then their templates. An exception in the first skips the second;
     * an exception ends the process with status 1.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        try {
            InvCommonparaKeyUpdate commonparaKeyUpdate = new InvCommonparaKeyUpdate();
            commonparaKeyUpdate.updateCipher();
            InvCommonparaTemplateKeyUpdate invCommonparaTemplateKeyUpdate = new InvCommonparaTemplateKeyUpdate();
            invCommonparaTemplateKeyUpdate.updateCipher();
        } catch (CipherException e) {
            LOGGER.error("encrypt/decrypt SendTaskKeyUpdate key fail", e);
            System.exit(1);
        } catch (Exception e) {
            LOGGER.error("SendTaskKeyUpdate failed for other errors,", e);
            System.exit(1);
        }
        LOGGER.warn("update send task cipher success");
        // Ends the JVM with status 0 once both updates are done.
        System.exit(0);
    }

}
