/*
 * Rewrites the password fields of a JSON certificate configuration file in place. getCertFile
 * builds the path under the root given by DefaultEnvUtil.getOssRoot(). updateJsonCerts loads that
 * file and swaps the trustStorePwd and keyPassword values of the first certInfoLst entry for the
 * output of the inherited getNewCipherInfo. It then writes the whole map back over the same file.
 */
package com.huawei.misara.cbb.common.cipher.update.trafficcollector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.baize.resource.ResourceUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.misara.cbb.common.cipher.update.sqm.keyupdate.KeyUpdate;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PmNbiCertUpdate extends KeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrafficCollectorCipherUpdate.class);

    private static final String CERT_INFO_LIST = "certInfoLst";
    private static final String TRUST_CIPHER = "trustStorePwd";
    private static final String KEY_CIPHER = "keyPassword";

    /**
     * A named subclass keeps the full generic type at runtime, so Jackson builds nested lists of
     * string maps rather than raw objects.
     */
    private static class CertTypeReference extends TypeReference<Map<String, List<Map<String, String>>>> {
    }

    public void updateJsonCipher(String certName, String fileName) throws CipherException {
        String updateJsonFile = getCertFile(certName, fileName);
        updateJsonCerts(updateJsonFile);
    }

    protected void updateJsonCerts(String updateJsonFile) {
        try {
            String jsonText = ResourceUtils.load(Paths.get(updateJsonFile));
            Map<String, List<Map<String, String>>> jsonFileInfo = JsonUtil.getMapper().readValue(jsonText, new CertTypeReference());
            // If the key is absent this is null, and the next step throws NullPointerException,
            // which the IOException handler does not catch.
            List<Map<String, String>> certInfoList = jsonFileInfo.get(CERT_INFO_LIST);
            // re-encrypt the password entries of the first certificate with the new key
            certInfoList.get(0).forEach((key, value) -> {
                // Only entry 0 changes, and an empty list throws IndexOutOfBoundsException.
                // Putting a value for a key already present leaves the key set unchanged, so the
                // forEach keeps going.
                if (TRUST_CIPHER.equals(key) || KEY_CIPHER.equals(key)) {
                    certInfoList.get(0).put(key, getNewCipherInfo(value));
                }
            });
            try (OutputStream outputStream = FileUtil.getFileOutputStream(FileUtils.getFile(updateJsonFile))) {
                JsonUtil.getMapper().writeValue(outputStream, jsonFileInfo);
            }
        } catch (IOException ioError) {
            // Load, parse and write failures end here: they are logged without the exception and
            // not passed to the caller.
            LOGGER.error("pmnbi cert cipher update failed !!!");
        }
    }

    /**
     * Example: with a root of /opt/oss on Unix, (pmnbicerts, nmcertconfig.json) gives
     * /opt/oss/etc/ssl/pmnbicerts/nmcertconfig.json.
     */
    protected String getCertFile(String certName, String fileName) {
        StringBuilder certFile = new StringBuilder();
        certFile.append(DefaultEnvUtil.getOssRoot()).append(File.separator).append("etc")
                .append(File.separator).append("ssl").append(File.separator).append(certName)
                .append(File.separator).append(fileName);
        return certFile.toString();
    }
}
