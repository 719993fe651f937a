/*
 * Command-line entry that rewrites the passwords in the fixed pmnbicerts/nmcertconfig.json file
 * through PmNbiCertUpdate.
 */
package com.huawei.misara.cbb.common.cipher.update.trafficcollector;

import com.huawei.bsp.encrypt.cbb.CipherException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PmNbiCertUpdater {
    public static final String CERT_PMNBI = "pmnbicerts";
    public static final String PMNBI_CERT_JSON_FILE = "nmcertconfig.json";

    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcTemplateCipherUpdater.class);

    private PmNbiCertUpdater() {
    }

    public static void main(String[] args) {
        PmNbiCertUpdate pmnbiCertCipher = new PmNbiCertUpdate();
        LOGGER.warn("start update pmnbi cert cipher.");
        try {
            pmnbiCertCipher.updateJsonCipher(CERT_PMNBI, PMNBI_CERT_JSON_FILE);
        } catch (CipherException e) {
            LOGGER.error("pmnbi cert cipher update failed !!!");
        }
    }
}
