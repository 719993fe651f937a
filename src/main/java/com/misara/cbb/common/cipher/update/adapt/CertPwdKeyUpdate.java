/*
 * Re-encrypts the storePass and keyPass values in the analyzerkafka SSL manifest.json under the
 * app share directory. updateFile reads the whole JSON into nested maps and replaces each matching
 * value with getNewCipherValue's result, editing the maps in place. It then writes the full
 * structure back over the same file. A missing file or an I/O error is logged, and nothing is
 * written.
 */
package com.misara.cbb.common.cipher.update.adapt;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CertPwdKeyUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertPwdKeyUpdate.class);

    private static final String CERT_FILE = "manifest.json";

    /**
     * The named subclass captures the three-level generic type for Jackson: top-level key, then
     * certificate entry, then config key mapped to a string value.
     */
    private static class MapTypeReference extends TypeReference<Map<String, Map<String, Map<String, String>>>> {
    }

    public void updateCipher() {
        updateFile();
    }

    private void updateFile() {
        String fileName = getFilePath();
        Path path = Paths.get(fileName);
        // A missing file is only logged, so the updater finishes without changing anything.
        if (!Files.exists(path)) {
            LOGGER.error("file {} not exist", CERT_FILE);
            return;
        }
        try (InputStream fis = Files.newInputStream(path);
             InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            Map<String, Map<String, Map<String, String>>> readValue = JsonUtil.getMapper().readValue(reader,
                    new MapTypeReference());
            // The JSON must have a "filelist" object; if it is absent, get returns null and the
            // loop below throws a NullPointerException, which the IOException handler does not
            // catch.
            Map<String, Map<String, String>> filelist = readValue.get("filelist");
            for (Map.Entry<String, Map<String, String>> certEntry : filelist.entrySet()) {
                Map<String, String> configs = certEntry.getValue();
                for (Map.Entry<String, String> configEntry : configs.entrySet()) {
                    String key = configEntry.getKey();
                    String value = configEntry.getValue();
                    // Keys are matched ignoring case, so "STOREPASS" is also re-encrypted;
                    // setValue writes straight into the map that readValue holds.
                    if ("storePass".equalsIgnoreCase(key) || "keyPass".equalsIgnoreCase(key)) {
                        configEntry.setValue(getNewCipherValue(value));
                    }
                }
            }
            readValue.put("filelist", filelist);
            // Overwrites the same file that is still open for reading, writing out every top-level
            // key that was read, not only filelist.
            try (OutputStream outputStream = FileUtil.getFileOutputStream(path.toFile())) {
                JsonUtil.getMapper().writeValue(outputStream, readValue);
            }
            LOGGER.warn("{} cert key update success", CERT_FILE);
        } catch (IOException e) {
            LOGGER.error("{} cert key update failed", CERT_FILE, e);
        }
    }

    private String getFilePath() {
        return DefaultEnvUtil.getAppShareDir()+ File.separator + "etc" +
                File.separator + "ssl" + File.separator +
                "analyzerkafka"+ File.separator + CERT_FILE;
    }

    /**
     * Uses the same decrypt-then-encrypt scheme as the send task updater. On a CipherException the
     * original ciphertext is returned, so that entry keeps its old value.
     */
    private String getNewCipherValue(String cipherCode) {
        if (StringUtils.isEmpty(cipherCode)) {
            return "";
        }
        char[] plain = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");
            char[] newCipher = cipher.encrypt(plain, KeyType.SHARE, "common_shared");
            return new String(newCipher);
        } catch (CipherException e) {
            return cipherCode;
        } finally {
            if (null != plain) {
                // Zeroes the decrypted password whether encryption succeeded or failed.
                Arrays.fill(plain, '\0');
            }
        }
    }
}
