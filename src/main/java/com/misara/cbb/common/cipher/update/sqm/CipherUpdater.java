package com.misara.cbb.common.cipher.update.sqm;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.NonGatewayNEKeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.SNMPProtocolParaKeyUpdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CipherUpdater {
    /**
     * Create a log instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CipherUpdater.class);

    private CipherUpdater() {

    }

    /**
     * Runs the SNMP protocol update, then the non-gateway NE update. Both share one try block, so
     * an exception in the first skips the second and ends the process with status 1.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        try {
            SNMPProtocolParaKeyUpdate snmpProtocolParaKeyUpdate = new SNMPProtocolParaKeyUpdate();
            snmpProtocolParaKeyUpdate.updateCipher();

            NonGatewayNEKeyUpdate nonGatewayNEKeyUpdate = new NonGatewayNEKeyUpdate();
            nonGatewayNEKeyUpdate.updateCipher();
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
