/*
 * Re-encrypts the storePass and keyPass values of every file entry in the analyzerkafka
 * manifest.json under the shared directory, then writes the manifest back in place. updateCipher
 * logs the start, builds the path, parses the manifest as a three-level string map, swaps each
 * matching password for fresh ciphertext, and logs the end. The static writeLog appends lines to
 * cmd.updateKey.sh.log in the application log directory, and the other updaters in this package
 * also use it as their log. I/O and JSON failures are logged rather than thrown.
 */
package com.misara.cbb.common.cipher.update;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class KafkaConfigureKeyUpdate {

    private static final String CERT_FILE = "manifest.json";

    private static final String FILE_LIST = "filelist";

    private static final String STORE_STR = "storePass";

    private static final String KEY_STR = "keyPass";

    /**
     * Carries the full generic type (section, then file name, then key to value) so Jackson builds
     * nested string maps instead of untyped objects.
     */
    private static class CertTypeReference
            extends TypeReference<Map<String, Map<String, Map<String, String>>>> {
    }

    /**
     * Each call opens the log with only APPEND, which fails on a missing file, so the file is
     * created first.
     */
    static void writeLog(String message) {
        String tempMessage = message;
        OutputStream logout = null;
        try {
            StringBuffer path = new StringBuffer(DefaultEnvUtil.getAppLogDir());
            path.append(File.separator).append("cmd.updateKey.sh.log");
            String logPath = path.toString();
            File logFile = new File(logPath);
            if (!logFile.exists()) {
                boolean ret = logFile.createNewFile();
                if (ret == false) {
                    writeLog("Exception when create log file");
                }
            }
            logout = Files.newOutputStream(Paths.get(logPath), StandardOpenOption.APPEND);
            // Every entry ends with CRLF whatever the platform, and is encoded as UTF-8.
            tempMessage += "\r\n";
            byte[] messageByte = tempMessage.getBytes(Charset.forName("utf-8"));
            logout.write(messageByte);
            logout.flush();
        } catch (IOException e) {
            // the log itself cannot be written, so the message goes to standard error
            System.err.println("Exception writing log " + e.getMessage() + ": " + tempMessage);
        } finally {
            // logout stays null when building the path or opening the stream failed, so there is
            // nothing to close.
            if (logout != null) {
                IOUtil.closeIgnoringException(logout);
            }
        }
    }

    public void updateCipher() {
        updateConfig();
    }

    private void updateConfig() {
        KafkaConfigureKeyUpdate.writeLog("begin to update");
        String dir = getfilePath();
        updateKafkaCerts(dir);
        KafkaConfigureKeyUpdate.writeLog("update is end");
    }

    /**
     * Values are replaced in place through Map.Entry.setValue, so the same certInfo map is
     * serialized back with only storePass and keyPass changed. Other keys, other file entries and
     * other top-level sections are written back unchanged.
     */
    private void updateKafkaCerts(String dir) {
        try {
            String content = FileUtils.readFileToString(FileUtils.getFile(dir), StandardCharsets.UTF_8);
            Map<String, Map<String, Map<String, String>>> certInfo = JsonUtil.getMapper()
                    .readValue(content, new CertTypeReference());
            Map<String, Map<String, String>> filelist = certInfo.get(FILE_LIST);
            for (Map.Entry<String, Map<String, String>> entry: filelist.entrySet()) {
                Map<String, String> keyValues = entry.getValue();
                for (Map.Entry<String, String> pwKeys: keyValues.entrySet()) {
                    if (STORE_STR.equals(pwKeys.getKey()) || KEY_STR.equals(pwKeys.getKey())) {
                        String pwValue = getNewCipherValue(pwKeys.getValue());
                        pwKeys.setValue(pwValue);
                    }
                }
            }
            // The output stream is opened only after parsing succeeded, so unreadable JSON leaves
            // the file untouched. A manifest with no password keys is still rewritten.
            try (OutputStream outputStream = FileUtil.getFileOutputStream(FileUtils.getFile(dir))) {
                JsonUtil.getMapper().writeValue(outputStream, certInfo);
            }
        } catch (IOException e) {
            // Read, parse and write failures all land here and are not rethrown, so updateCipher
            // returns normally.
            KafkaConfigureKeyUpdate.writeLog("read file fail");
        }
    }

    /**
     * Decrypts with the SHARE key type and the common_shared domain, then encrypts the plaintext
     * again with the same pair, giving ciphertext under the current shared key. Null or empty
     * input returns "", so a null value comes back as an empty string. On CipherException the old
     * ciphertext is returned, so that entry keeps its old value.
     */
    private String getNewCipherValue(String cipherCode) {
        if (StringUtils.isEmpty(cipherCode)) {
            return "";
        }
        char[] plain = null;
        try {
            CipherManager cipher = CipherManager.getInstance();
            plain = cipher.decrypt(cipherCode.toCharArray(), KeyType.SHARE, "common_shared");
            char[] newCipher = cipher.encrypt(plain, KeyType.SHARE,
                    "common_shared");
            return new String(newCipher);
        } catch (CipherException e) {
            KafkaConfigureKeyUpdate.writeLog("decrypt error.");
            return cipherCode;
        } finally {
            // The plaintext is zeroed whether or not encryption succeeded. plain is still null
            // when decrypt itself threw.
            if (null != plain) {
                for (int i = 0; i < plain.length; i++) {
                    plain[i] = 0;
                }
            }
        }
    }

    /**
     * Example: a share dir of /opt/share gives /opt/share/etc/ssl/analyzerkafka/manifest.json.
     */
    private String getfilePath() {
        return DefaultEnvUtil.getAppShareDir() + File.separator + "etc" + File.separator + "ssl"
                + File.separator + "analyzerkafka" + File.separator + CERT_FILE;
    }
}
