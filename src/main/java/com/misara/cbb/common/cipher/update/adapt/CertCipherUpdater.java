/*
 * Command-line entry point that runs CertPwdKeyUpdate once to re-encrypt the certificate passwords
 * in manifest.json, logging before and after the call.
 */
package com.misara.cbb.common.cipher.update.adapt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CertCipherUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertCipherUpdater.class);

    private CertCipherUpdater() {
    }

    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        CertPwdKeyUpdate updater = new CertPwdKeyUpdate();
        updater.updateCipher();
        LOGGER.warn("update cert cipher success");
    }
}
