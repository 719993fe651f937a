/*
 * Two re-encryption jobs share one decrypt-then-encrypt helper. updateCipher loads
 * broker.properties from the app_nbi config directory under the application root, replaces the
 * key, keystore and truststore password values with fresh ciphertext, and stores the file again.
 * updateCertsCipher takes a directory name under the shared etc/ssl tree and rewrites the
 * storePass and keyPass of the server.p12 entry in that directory's manifest.json. Progress goes
 * to KafkaConfigureKeyUpdate.writeLog. The properties job throws on a read failure but only logs a
 * write failure, while the manifest job rethrows every I/O failure.
 */
package com.misara.cbb.common.cipher.update;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.as.util.IOUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Re-encrypts the Kafka SSL passwords of the NBI broker properties and certificate manifests.
 */
public class NBIConfigureKeyUpdate {

    private static final String CERT_FILE = "broker.properties";

    private static final String ALARM_CERT_FILE = "manifest.json";

    /**
     * Only the values of these three property keys are re-encrypted in broker.properties; all
     * other properties are stored back as loaded.
     */
    private static final String KEYSTR = "com.misara.srv.nbi.stream.broker.kafka.ssl.key.password";

    private static final String KEYSTORE =
            "com.misara.srv.nbi.stream.broker.kafka.ssl.keystore.password";

    private static final String TRUSTSTORE =
            "com.misara.srv.nbi.stream.broker.kafka.ssl.truststore.password";

    /**
     * updateCerts re-encrypts this manifest entry and no other.
     */
    private static final String SERVER_FILE = "server.p12";

    private static final String FILE_LIST = "filelist";

    private static final String STORE_STR = "storePass";

    private static final String KEY_STR = "keyPass";

    /**
     * Lets Jackson bind the manifest into nested maps of strings.
     */
    private static class CertTypeReference
            extends TypeReference<Map<String, Map<String, Map<String, String>>>> {
    }

    public void updateCipher() {
        updateConfig();
    }

    /**
     * The read is separate from the write so that a load failure throws before
     * Files.newOutputStream opens the file, which would truncate it.
     */
    private void updateConfig() {
        KafkaConfigureKeyUpdate.writeLog("begin to update");
        String dir = getfilePath();
        Properties pro = readProperties(dir);
        writeProperties(pro, dir);
        KafkaConfigureKeyUpdate.writeLog("update is end");
    }

    /**
     * Loads broker.properties as UTF-8 and returns it with the three password values re-encrypted.
     * If loading fails, UncheckedIOException is thrown and the file is not written.
     */
    private Properties readProperties(String dir) {
        Properties pro = new Properties();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(dir);
            isr = new InputStreamReader(fis, Charset.forName("utf-8"));
            // The Reader overload of load decodes the file as UTF-8 instead of the ISO-8859-1 used
            // by the InputStream overload.
            pro.load(isr);
        } catch (IOException e) {
            KafkaConfigureKeyUpdate.writeLog("read file fail");
            throw new UncheckedIOException("read " + CERT_FILE + " failed", e);
        } finally {
            IOUtil.closeIgnoringException(fis);
            IOUtil.closeIgnoringException(isr);
        }
        // A missing key gives null, which getNewCipherValue turns into "". Example: a file without
        // the truststore password gains that key with an empty value after the run.
        pro.put(KEYSTR, getNewCipherValue(pro.getProperty(KEYSTR)));
        pro.put(KEYSTORE, getNewCipherValue(pro.getProperty(KEYSTORE)));
        pro.put(TRUSTSTORE, getNewCipherValue(pro.getProperty(TRUSTSTORE)));
        return pro;
    }

    /**
     * The file is rebuilt from the in-memory properties, so store writes a date comment line and
     * the original comments and key order are lost. Write failures are logged and not rethrown.
     */
    private void writeProperties(Properties pro, String xmlFileName) {
        OutputStreamWriter osw = null;
        try (OutputStream fileOut = Files.newOutputStream(Paths.get(xmlFileName))) {
            osw = new OutputStreamWriter(fileOut, StandardCharsets.UTF_8);
            // store flushes the writer, so the bytes reach fileOut before try-with-resources
            // closes it. osw itself is closed later, in finally.
            pro.store(osw, null);
        } catch (IOException e) {
            KafkaConfigureKeyUpdate.writeLog("writer file fail");
        } finally {
            IOUtil.closeIgnoringException(osw);
        }
    }

    /**
     * Follows the same rules as the Kafka helper: null or empty input gives "", a CipherException
     * keeps the old ciphertext, and the decrypted chars are zeroed afterwards.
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
            if (null != plain) {
                for (int i = 0; i < plain.length; i++) {
                    plain[i] = 0;
                }
            }
        }
    }

    /**
     * Example: an app root of /opt/app gives /opt/app/module/app_nbi/config/broker.properties.
     */
    private String getfilePath() {
        StringBuffer path = new StringBuffer(DefaultEnvUtil.getAppRoot());
        path.append(File.separator).append("module").append(File.separator).append("app_nbi")
                .append(File.separator).append("config").append(File.separator).append(CERT_FILE);
        return path.toString();
    }

    /**
     * 重新加密证书目录下 manifest.json 中的密码.
     *
     * @param certDirectory 证书目录
     * @throws ServiceException 业务异常
     * @throws IOException IO异常
     */
    void updateCertsCipher(String certDirectory) throws ServiceException, IOException {
        KafkaConfigureKeyUpdate.writeLog("start update confie file");
        updateCerts(certDirectory);
        KafkaConfigureKeyUpdate.writeLog("end write config file");
    }

    /**
     * Only the server.p12 entry of the manifest is re-encrypted; other file entries are written
     * back unchanged, and a manifest without that entry is left as it is. Lines are joined without
     * separators before parsing. A read, parse or write failure is thrown.
     */
    private void updateCerts(String certDirectory) throws IOException {
        // Example: certDirectory northalarm resolves to <share
        // dir>/etc/ssl/northalarm/manifest.json.
        String path = getJsonFilePath(certDirectory);
        BufferedReader br = null;
        try (InputStream input = Files.newInputStream(Paths.get(path))) {
            br = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));

            String line;
            StringBuilder sb = new StringBuilder();

            line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            Map<String, Map<String, Map<String, String>>> certInfo =
                    JsonUtil.getMapper().readValue(JsonSanitizer.sanitize(sb.toString()), new CertTypeReference());
            Map<String, Map<String, String>> filelist = certInfo.get(FILE_LIST);
            // This lookup is null-safe: a manifest without a filelist section takes the same early
            // return as one without a server.p12 entry.
            Map<String, String> pwKeys = filelist == null ? null : filelist.get(SERVER_FILE);
            if (pwKeys == null) {
                KafkaConfigureKeyUpdate.writeLog("no " + SERVER_FILE + " entry, nothing to update");
                return;
            }
            // setValue changes certInfo in place, which is what gets serialized below.
            for (Map.Entry<String, String> entry: pwKeys.entrySet()) {
                if (STORE_STR.equals(entry.getKey()) || KEY_STR.equals(entry.getKey())) {
                    String pwValue = getNewCipherValue(entry.getValue());
                    entry.setValue(pwValue);
                }
            }
            // The input has been read to the end before this point, so reopening the same path for
            // output only replaces content already consumed.
            try (OutputStream outputStream = FileUtil.getFileOutputStream(FileUtils.getFile(path))) {
                JsonUtil.getMapper().writeValue(outputStream, certInfo);
            }
            br.close();
        } catch (IOException e) {
            KafkaConfigureKeyUpdate.writeLog("update " + ALARM_CERT_FILE + " fail");
            // The exception is rethrown after logging so that entry points such as
            // NBICipherUpdater and PhyTopoCipherUpdater can exit with status 1.
            throw e;
        } finally {
            IOUtil.closeIgnoringException(br);
        }
    }

    /**
     * The manifest path is built from the shared directory plus
     * etc/ssl/<certDirectory>/manifest.json.
     */
    private String getJsonFilePath(String certDirectory) {
        return DefaultEnvUtil.getAppShareDir() + File.separator + "etc" + File.separator + "ssl"
                + File.separator + certDirectory + File.separator + ALARM_CERT_FILE;
    }
}
