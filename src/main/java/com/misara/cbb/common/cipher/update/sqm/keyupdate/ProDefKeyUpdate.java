/*
 * Re-encrypts the single proKey value held in the module's ProDefKey.json file under the
 * application root. updateCipher loads the file, rewrites proKey through the inherited
 * getNewCipherInfo, and overwrites the same file with the result as UTF-8 JSON. A missing file
 * stops the job with a ServiceException before anything is written.
 */
package com.misara.cbb.common.cipher.update.sqm.keyupdate;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.cipher.update.sqm.entity.ProDefKey;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProDefKey.json中的密文字段更新密文
 */
public class ProDefKeyUpdate extends KeyUpdate{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProDefKeyUpdate.class);
    /**
     * Resolved once, when the class loads, from the application root.
     */
    private static String configJsonPath =
            DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "ProDefKey.json";

    private static ProDefKey getProDefKeyFromJsonFile() throws ServiceException {
        File configFile = new File(configJsonPath);
        if (configFile.exists()) {
            return JsonUtil.fromFile(configFile, ProDefKey.class);
        } else {
            throw new ServiceException("config file not exists");
        }
    }

    public void updateCipher() throws ServiceException {
        ProDefKey proDefKey = getProDefKeyFromJsonFile();
        updateCipherInfo(proDefKey);
        // Runs even when proKey could not be re-encrypted; in that case the old value is written
        // back.
        writeProDefKeyToJson(proDefKey);
    }

    private void writeProDefKeyToJson(ProDefKey proDefKey) throws ServiceException {
        try {
            FileUtils.write(new File(configJsonPath), JsonUtil.toJson(proDefKey), "UTF-8");
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private void updateCipherInfo(ProDefKey proDefKey) throws ServiceException {
        // A null parse result is left untouched and no value is rewritten.
        if (proDefKey == null) {
            LOGGER.error("proDefKey is null");
            return;
        }
        // An empty or missing proKey becomes "".
        proDefKey.setProKey(getNewCipherInfo(proDefKey.getProKey()));
    }
}
