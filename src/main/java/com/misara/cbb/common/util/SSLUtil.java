/*
 * Builds TLS client socket factories from an XML certificate configuration. readCertConfig turns
 * the config into a map holding the keystore path, the trust path and the decrypted keystore
 * password. The create methods then load key material and trust certificates from those paths and
 * initialise an SSLContext. Two layouts are handled: a JKS keystore with a JKS trust store
 * (createContext), and a PKCS12 keystore with a file of X.509 certificates that
 * generateTrustKeyStor turns into an in-memory trust store. Setup errors are logged and reported
 * by returning null, so every caller must check the result.
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.ssl.SSLContexts;
import org.dom4j.Element;

/**
 * SSL证书加载验证工具类
 */
public final class SSLUtil {

    /**
     * The adapter config lives under the SSL root, and its relative certificate paths resolve
     * against that same root.
     */
    public static final String ADAPTER_CERT_CONF = DefaultEnvUtil.getSslRoot() + File.separatorChar 
            + "gradedeploy" + File.separatorChar
            +"certificate" + File.separatorChar
            + "certConfig.xml";

    /**
     * The IPFPM config lives under the application root, which is also the base for its relative
     * certificate paths.
     */
    public static final String IPFPM_CERT_CONF = DefaultEnvUtil.getAppRoot() + File.separatorChar
            + "etc" + File.separatorChar
            + "certificate" + File.separatorChar
            + "ipfpmCertConfig.xml";

    public static final String MISARA_HOME = DefaultEnvUtil.getAppRoot();
    
    private static final Logger log = OssLogFactory.getLogger(SSLUtil.class);

    /**
     * Element names in the XML config, also used as the keys of the map that readCertConfig
     * returns.
     */
    private static final String KEYSTORE = "keystore";

    private static final String TRUST = "trust";

    private static final String KEYPRIVACY = "keypassword";

    private static final String TLS = "TLS";
    
    private static final String SUNX_DEFAULT = "SunX509";

    

    /**
     * Links each certificate profile to its config file; createSSLSocketFactory picks the key and
     * trust format and the base path by comparing against these constants, not by reading
     * certConfPath.
     */
    public enum SSLCertificate {

        /**
         * adapter证书
         */
        ADAPTER_SSL_CERTIFICATE(ADAPTER_CERT_CONF),

        /**
         * ipfpm证书
         */
        IPFPM_SSL_CERTIFICATE(IPFPM_CERT_CONF);

        private final String certConfPath;

        public String getCertConf() {
            return certConfPath;
        }
        
        SSLCertificate(String certConfPath) {
            this.certConfPath = certConfPath;
        }
    }

    /**
     * 创建SSLSocketFactory
     * @param sslCertificate 同adapter信息保持一致
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSSLSocketFactory(SSLCertificate sslCertificate) {
        
        SSLSocketFactory sSLSocketFactory = null;
        // Adapter profile: PKCS12 keystore plus an X.509 trust file, with relative paths based on
        // the SSL root.
        if (SSLCertificate.ADAPTER_SSL_CERTIFICATE.equals(sslCertificate)) {
            sSLSocketFactory = createSocFactoryWithPkcsJks(ADAPTER_CERT_CONF, DefaultEnvUtil.getSslRoot());
        } else if (SSLCertificate.IPFPM_SSL_CERTIFICATE.equals(sslCertificate)){
            // IPFPM profile: JKS keystore and JKS trust store, with relative paths based on the
            // application root.
            SSLContext sslContext = createContext(IPFPM_CERT_CONF, MISARA_HOME);
            if (null != sslContext) {
                sSLSocketFactory = sslContext.getSocketFactory();
            }
        }
        // Null when the argument is null or when building the context failed.
        return sSLSocketFactory;
    }

    /**
     * 读取证书配置信息
     * @param certConfFullPath 证书配置文件路径
     * @param certFileBasePath 证书基路径
     * @return Map<String, String>
     */
    private static Map<String, String> readCertConfig(String certConfFullPath, String certFileBasePath) {
        Map<String, String> map = new HashMap<>();

        // A null root leaves the map empty, and the create methods cannot build a context from an
        // empty map.
        Element root = FileUtil.openXMLStream(certConfFullPath);

        if (null != root) {

            Element element= root.element(KEYSTORE);

            if (null != element) {
                // Boolean.valueOf treats a missing attribute, or any text other than "true" in any
                // case, as false, so the path is then used as written.
                boolean isRelativePath = Boolean.valueOf(element.attributeValue("isRelativePath"));

                String keystoreFilePath = element.getText().trim();
                if (isRelativePath) {
                    // E.g. base "/opt/ssl" and element text "client.p12" give
                    // "/opt/ssl/client.p12" when the separator is '/'.
                    keystoreFilePath = certFileBasePath + File.separatorChar + keystoreFilePath;
                }

                map.put(KEYSTORE, keystoreFilePath);
            }

            element = root.element(TRUST);

            if (null != element) {

                boolean isRelativePath = Boolean.valueOf(element.attributeValue("isRelativePath"));

                String trustFilePath = element.getText().trim();

                if (isRelativePath) {
                    trustFilePath = certFileBasePath + File.separatorChar + trustFilePath;
                }

                map.put(TRUST, trustFilePath);
            }

            // The password element holds ciphertext and is decrypted with CipherManager under
            // KeyType.SHARE; if decryption fails, the error is only logged and the map gets no
            // password entry.
            String keypassword = root.elementText(KEYPRIVACY);
            try {
                if (null != keypassword) {
                    char[] pw = CipherManager.getInstance().decrypt(keypassword.toCharArray(),
                            KeyType.SHARE, "common_shared");
                    map.put(KEYPRIVACY, new String(pw));
                    // Overwrites the decrypted characters after they have been copied into the
                    // map's String.
                    for (int i = 0; i < pw.length; i++) {
                        pw[i] = 0;
                    }
                }
            } catch (CipherException e) {
                log.error("decrypted pw failed");
            }

            log.info("certificate info read!");
        }

        return map;
    }
    
    /**
     * 获取socketFactory时，输入配置信息
     * 如果要换配置文件的位置路径，变化的只是该方法的传参
     * @param certConfFullPath
     * @param certFileBasePath
     * @return
     */
    public static SSLSocketFactory createSocFactoryWithJks(String certConfFullPath, String certFileBasePath) {
        SSLSocketFactory sSLSocketFactory = null;
        SSLContext sslContext = createContext(certConfFullPath, certFileBasePath);
        if (null != sslContext) {
            sSLSocketFactory = sslContext.getSocketFactory();
        }

        return sSLSocketFactory;
    }

    /**
     * jks证书创建SSLContext
     * @param certConfFullPath 证书配置文件绝对路径
     * @param certFileBasePath 证书基路径 
     * @return SSLContext
     */
    public static SSLContext createContext(String certConfFullPath, String certFileBasePath) {
        // The map must hold keystore, trust and keypassword entries; if one is missing, Paths.get
        // or toCharArray throws a NullPointerException, which is not among the exceptions caught
        // below.
        Map<String, String> configInfo = readCertConfig(certConfFullPath, certFileBasePath);

        SSLContext sslContext = null;
        InputStream keystoreFI = null;
        InputStream trustFI = null;
        try {
            KeyStore ks = KeyStore.getInstance("jks");
            keystoreFI = Files.newInputStream(Paths.get(configInfo.get(KEYSTORE)));
            // The same password opens the keystore, recovers its private keys in kmf.init, and
            // checks the integrity of the trust store.
            ks.load(keystoreFI, configInfo.get(KEYPRIVACY).toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(SUNX_DEFAULT);
            kmf.init(ks, configInfo.get(KEYPRIVACY).toCharArray());

            KeyStore tks = KeyStore.getInstance("jks");
            trustFI = Files.newInputStream(Paths.get(configInfo.get(TRUST)));
            tks.load(trustFI, configInfo.get(KEYPRIVACY).toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(SUNX_DEFAULT);
            tmf.init(tks);

            // This path fixes the context to TLSv1.2, while the PKCS12 paths ask for the generic
            // "TLS" protocol.
            sslContext = SSLContext.getInstance("TLSv1.2");
            // A null SecureRandom lets the provider use its default source.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            // Any setup failure is logged without its cause and leaves sslContext null.
            log.error("createContext error.");
        } finally {
            // Both streams are closed whether loading succeeded or not; closeFileStream skips a
            // stream that was never opened.
            closeFileStream(keystoreFI);
            closeFileStream(trustFI);
        }

        return sslContext;
    }
    
    /**
     * 获取socketFactory时，输入配置信息
     * 如果要换配置文件的位置路径，变化的只是该方法的传参
     * @param certConfFullPath
     * @param certFileBasePath
     * @return
     */
    public static SSLSocketFactory createSocFactoryWithPkcsJks(String certConfFullPath, String certFileBasePath) {
        Map<String, String> configInfo = readCertConfig(certConfFullPath, certFileBasePath);
        SSLSocketFactory ssf = null;
        InputStream keystoreStream = null;
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance(TLS);

            KeyStore ks = KeyStore.getInstance("PKCS12");
            keystoreStream = Files.newInputStream(Paths.get(configInfo.get(KEYSTORE)));
            ks.load(keystoreStream, configInfo.get(KEYPRIVACY).toCharArray());

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(SUNX_DEFAULT);
            kmf.init(ks, configInfo.get(KEYPRIVACY).toCharArray());

            // Trust here comes from a certificate file rather than a keystore, so it needs no
            // password.
            KeyStore tks = generateTrustKeyStor(configInfo.get(TRUST));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(SUNX_DEFAULT);
            tmf.init(tks);
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // The factory is taken only after init succeeds; any earlier exception leaves ssf
            // null.
            ssf = sslContext.getSocketFactory();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            log.error("createSocFactoryWithPkcsJks error.");
        } finally {
            closeFileStream(keystoreStream);
        }

        return ssf;
    }

    /**
     * 创建SSLConnectionSocketFactory
     * @param certConfFullPath 证书配置文件绝对路径
     * @return SSLConnectionSocketFactory
     */
    public static SSLConnectionSocketFactory createSSLConnSocketFactory(String certConfFullPath) {
        // Relative paths in the given config always resolve against the SSL root here.
        return createSSLConnSocketFactory(certConfFullPath, DefaultEnvUtil.getSslRoot());
    }
    
    private static SSLConnectionSocketFactory createSSLConnSocketFactory(String certConfFullPath, String certFileBasePath) {
        Map<String, String> configInfo = readCertConfig(certConfFullPath, certFileBasePath);
        InputStream keystoreStream = null;

        SSLConnectionSocketFactory sslConn = null;
        try {
            keystoreStream = Files.newInputStream(Paths.get(configInfo.get(KEYSTORE)));

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(keystoreStream, configInfo.get(KEYPRIVACY).toCharArray());
            
            KeyStore trustStore = generateTrustKeyStor(configInfo.get(TRUST));
            // The context is built with the HttpClient SSLContexts builder; passing a null
            // TrustStrategy means peers are checked against trustStore by normal chain validation.
            // The connection factory below allows only the three listed protocol versions, and its
            // null cipher-suite array keeps the context defaults.
            SSLContext sslcontext = SSLContexts.custom()
                    .setProtocol(TLS)
                    // 加载客户端密钥
                    .loadKeyMaterial(keyStore, configInfo.get(KEYPRIVACY).toCharArray())
                    // 只信任配置的信任证书
                    .loadTrustMaterial(trustStore, null)
                    .build();

            // 创建处理https链接的socket工厂对象
            // the peer's certificate must name the host connected to
            sslConn =
                    new SSLConnectionSocketFactory(sslcontext, new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"}, null,
                            new DefaultHostnameVerifier());
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            // Any setup failure leaves sslConn null, so callers get null instead of an exception.
            log.error("createSocFactoryWithPkcsJks error.");
        } finally {
            closeFileStream(keystoreStream);
        }
        return sslConn;
    }

    /**
     * Close inputStream
     * @param inputStream InputStream
     */
    public static void closeFileStream(InputStream inputStream) {
        // Accepts null and logs instead of throwing on close errors, so it can be called from any
        // finally block.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                log.error("closeFileStream error.", e);
            }
        }
    }

    /**
     * 生成证书对象。
     * 
     * @param strPath 路径
     * @return 证书对象。
     * @throws KeyStoreException KeyStoreException
     * @throws CertificateException 证书异常
     * @throws IOException 输入输出异常
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     */
    public static KeyStore generateTrustKeyStor(String strPath) throws KeyStoreException,
            CertificateException, IOException, NoSuchAlgorithmException {
        // Unlike the create methods, this one lets load and parse exceptions reach the caller;
        // only closing the stream is handled here.
        InputStream oTrustCerFileIn = null;

        // JKS here is only an in-memory container; no keystore file is read or written.
        KeyStore oTrustStore = KeyStore.getInstance("JKS");
        try {
            // load(null, null) sets up an empty store; setCertificateEntry would throw
            // KeyStoreException without it.
            oTrustStore.load(null, null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            oTrustCerFileIn = Files.newInputStream(Paths.get(strPath));
            // generateCertificates returns every certificate in the file, so a file with several
            // certificates adds them all.
            Collection<? extends Certificate> cers = cf.generateCertificates(oTrustCerFileIn);
            Certificate[] certs = cers.toArray(new Certificate[0]);
            int nId = 0;
            String strAlias = "TrustCertAlias_";

            for (Certificate oCer : certs) {
                // Aliases are numbered from 1 in file order: two certificates become
                // TrustCertAlias_1 and TrustCertAlias_2.
                nId++;
                oTrustStore.setCertificateEntry(strAlias + nId, oCer);
            }
        } finally {
            SSLUtil.closeFileStream(oTrustCerFileIn);
        }

        return oTrustStore;
    }

}
