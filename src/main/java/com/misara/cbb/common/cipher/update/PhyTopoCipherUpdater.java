package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;

public final class PhyTopoCipherUpdater {
    private PhyTopoCipherUpdater() {
    }

    private static final String CERT_DIRECTORY = "pmnbicerts";

    /**
     * Re-encrypts only the server.p12 passwords in the pmnbicerts manifest. Progress goes to the
     * shared cmd.updateKey.sh.log; a failure ends the process with status 1.
     */
    public static void main(String[] args) {
        NBIConfigureKeyUpdate updater = new NBIConfigureKeyUpdate();
        KafkaConfigureKeyUpdate.writeLog("start update send task cipher.");
        try {
            updater.updateCertsCipher(CERT_DIRECTORY);
        } catch (ServiceException | IOException e) {
            KafkaConfigureKeyUpdate.writeLog("ConfigureKeyUpdate failed for other errors, " + e);
            System.exit(1);
        }
        KafkaConfigureKeyUpdate.writeLog("update config cipher success");
    }
}
