package com.misara.cbb.common.cipher.update;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;

public final class NBICipherUpdater {
    private NBICipherUpdater() {
    }

    private static final String CERT_DIRECTORY = "northalarm";

    /**
     * Re-encrypts the northalarm manifest first and then the analyzerkafka manifest. A
     * ServiceException or IOException from the first step skips the second and ends the process
     * with status 1.
     */
    public static void main(String[] args) {
        NBIConfigureKeyUpdate updater = new NBIConfigureKeyUpdate();
        KafkaConfigureKeyUpdate updaterKafka = new KafkaConfigureKeyUpdate();
        KafkaConfigureKeyUpdate.writeLog("start update send task cipher.");
        try {
            updater.updateCertsCipher(CERT_DIRECTORY);
            updaterKafka.updateCipher();
        } catch (ServiceException | IOException e) {
            KafkaConfigureKeyUpdate.writeLog("ConfigureKeyUpdate failed for other errors, " + e);
            System.exit(1);
        }
        KafkaConfigureKeyUpdate.writeLog("update config cipher success");
    }
}
