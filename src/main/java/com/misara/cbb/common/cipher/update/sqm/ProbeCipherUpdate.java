package com.misara.cbb.common.cipher.update.sqm;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.ProDefKeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.ProbeInterfaceExtKeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.ProbeKeyUpdate;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.ProbeNTPInfoKeyUpdate;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProbeCipherUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeCipherUpdate.class);

    private ProbeCipherUpdate() {
    }

    /**
     * Runs four updates in a fixed order: interface ext, probe key, NTP info, then ProDef. They
     * share one try block, so the first listed checked exception skips the rest and ends the
     * process with status 1.
     */
    public static void main(String[] args) {
        LOGGER.warn("start update send task cipher.");
        try {
            ProbeInterfaceExtKeyUpdate probeInterfaceExtKeyUpdate = new ProbeInterfaceExtKeyUpdate();
            probeInterfaceExtKeyUpdate.updateCipher();


            ProbeKeyUpdate probeKeyUpdate = new ProbeKeyUpdate();
            probeKeyUpdate.updateCipher();

            ProbeNTPInfoKeyUpdate probeNTPInfoKeyUpdate = new ProbeNTPInfoKeyUpdate();
            probeNTPInfoKeyUpdate.updateCipher();

            ProDefKeyUpdate proDefKeyUpdate = new ProDefKeyUpdate();
            proDefKeyUpdate.updateCipher();
        } catch (CipherException | ServiceException | SQLException | ClassNotFoundException e) {
            LOGGER.error("encrypt/decrypt SendTaskKeyUpdate key fail", e);
            System.exit(1);
        }
        LOGGER.warn("update send task cipher success");
    }
}
