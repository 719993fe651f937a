/*
 * Builds a TLSv1.2 SSLContext for server binding from a caller-supplied JKS truststore stream and
 * PKCS12 keystore stream. The store passwords are not passed in: getSslContext reads them, in
 * encrypted form, from manifest.json in the internal SSL directory under
 * filelist.trust.jks.storePass and filelist.server.p12.storePass. Each helper factory decrypts its
 * password through ossAesDecrypt, which uses the cipher component with the root key and the common
 * shared key under the OSS root, and then loads its store. getSslContext then joins the resulting
 * key managers and trust managers into one context.
 */
package com.misara.cbb.common.ssl.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * this is for get sslcontext when to do server bind.
 *
 *
 */
public class SslContextUtil {

    /**
     * truststore name.
     */
    public static final String TRUST_JKS = "trust.jks";

    /**
     * keystore name.
     */
    public static final String SERVER_P12 = "server.p12";

    /**
     * SSL_IR target filepath.
     */
    public static final String SSL_IR_PATH =
                    DefaultEnvUtil.getSslRoot() + File.separator + "internal";
    private static final Logger logger = OssLogFactory
                    .getLog(SslContextUtil.class);
    /**
     * manifest.json file name.
     */
    private static final String MANIFEST_FILE = "manifest.json";
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * This is the key.
     */
    private static final String FILELIST = "filelist";
    /**
     * This is the title must be the string "storePass".
     */
    private static final String STOREPRIVACY = "storePass";

    /**
     * This is the protocol.
     */
    private static final String TLS = "TLSv1.2";

    /**
     * This is the protocol for key file.
     */
    private static final String PKCS12 = "PKCS12";

    /**
     * This is the JKS file for trust file.
     */
    private static final String JKS = "JKS";

    /** 加密组件rootKey根路径. */
    private static final String ROOT_KEY_PATH = File.separator + "etc"
                    + File.separator + "cipher" + File.separator + "root.key";

    /** 加密组件共享key根路径. */
    private static final String COMMON_SHARED_KEY_PATH = File.separator
                    + "etc" + File.separator + "cipher" + File.separator +
                    "common_shared.key";

    /**
     *
     * @param trustIn
     *            this is the trust file InputStream include trust.jks.
     * @param keyIn
     *            this is the key file InputStream include server.p12.
     * @return SSLContext
     * @throws IOException
     *             execeptions
     * @throws NoSuchAlgorithmException
     *             execeptions
     * @throws CertificateException
     *             execeptions
     * @throws KeyStoreException
     *             execeptions
     * @throws UnrecoverableKeyException
     *             execeptions
     */
    public static SSLContext getSslContext(InputStream trustIn,
            InputStream keyIn) throws IOException, NoSuchAlgorithmException,
                    CertificateException, KeyStoreException,
                    UnrecoverableKeyException {
        // get the trustmanagerfactory.
        JsonNode root = mapper
                .readTree(new File(Paths.get(SSL_IR_PATH, File.separator,
                        MANIFEST_FILE).toString()));
        // init the truststore.
        JsonNode node = root.get(FILELIST).get(TRUST_JKS);
        // The manifest must hold filelist, then trust.jks, then storePass; if any key is missing,
        // get returns null and the chained call throws a NullPointerException before any store is
        // opened.
        char[] trustStorePassArray = node.get(STOREPRIVACY).asText()
                .toCharArray();

        // The password passed here is still encrypted; the helper decrypts it before loading the
        // JKS store from trustIn.
        TrustManagerFactory trustManagerFactory = getTrustManagerFactory(
                trustStorePassArray, trustIn);
        logger.info("get  trustManagerFactory finished.");

        // init the keystore.
        node = root.get(FILELIST).get(SERVER_P12);
        // The same manifest tree is reused, and node now points at the server.p12 entry, whose
        // encrypted storePass opens the PKCS12 keystore.
        char[] keyStorePassArray = node.get(STOREPRIVACY).asText()
                .toCharArray();
        KeyManagerFactory keyManagerFactory = getKeyManagerFactory(
                keyStorePassArray, keyIn);
        logger.info("get  keyManagerFactory finished.");

        // Only the TLSv1.2 protocol is requested, so the returned context negotiates that version.
        SSLContext sslContext = SSLContext.getInstance(TLS);
        try {
            // Key managers present this side's certificate chain from server.p12, trust managers
            // check peers against trust.jks, and a fresh SecureRandom seeds the handshakes.
            sslContext.init(keyManagerFactory.getKeyManagers(),
                    trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (KeyManagementException e) {
            // A KeyManagementException is logged and not rethrown, so the caller receives the
            // context object in either case.
            logger.error(
                    "[SslContextUtil]accour an KeyManagementException, please check it.");
        }
        return sslContext;
    }

    /**
     * Decrypts the PKCS12 password and uses it twice: to check and load the store, and as the key
     * password in init; every private key in server.p12 therefore has to share the store password,
     * or init throws UnrecoverableKeyException.
     */
    private static KeyManagerFactory getKeyManagerFactory(char[] storePass,
            InputStream storeFileStream)
                    throws KeyStoreException, CertificateException,
                    NoSuchAlgorithmException, IOException,
                    UnrecoverableKeyException {
        char[] keyStorePassArray = ossAesDecrypt(storePass).toCharArray();
        KeyStore ks = KeyStore.getInstance(PKCS12);
        ks.load(storeFileStream, keyStorePassArray);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(ks, keyStorePassArray);
        return keyManagerFactory;
    }

    /**
     * Loads the JKS truststore with the decrypted password; TrustManagerFactory.init needs only
     * the loaded store, because trusted certificates carry no private keys to recover.
     */
    private static TrustManagerFactory getTrustManagerFactory(char[] storePass,
            InputStream storeFileStream)
                    throws KeyStoreException, CertificateException,
                    NoSuchAlgorithmException, IOException,
                    UnrecoverableKeyException {
        KeyStore ks = KeyStore.getInstance(JKS);
        ks.load(storeFileStream, ossAesDecrypt(storePass).toCharArray());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(ks);
        return trustManagerFactory;
    }

    /**
     * 密码解密.
     *
     * @param encryptedPass
     *            待解密数据
     * @return 解密后字符串
     */
	public static String ossAesDecrypt(char[] encryptedPass) {
		CipherManager cipherManager;
		try {
			// Key files are found under the OSS root, for example an OSS root of /opt/oss gives
			// /opt/oss/etc/cipher/root.key and /opt/oss/etc/cipher/common_shared.key.
			File rootKey = new File(
					Paths.get(DefaultEnvUtil.getOssRoot(), ROOT_KEY_PATH).toString());
			File shareKey = new File(Paths.get(DefaultEnvUtil.getOssRoot(), COMMON_SHARED_KEY_PATH).toString());
			cipherManager = CipherManager.getInstance();
			// The component decrypts with the root key and shared key files and returns chars,
			// which are wrapped in a String for the callers to turn back into a char array.
			return new String(cipherManager.decrypt(encryptedPass, rootKey, shareKey));
		} catch (CipherException e) {
			logger.error("ossAesDecrypt fail, CipherException", e);
		}
		// Reached only after a CipherException has been logged, so the callers then load their
		// store with an empty password.
		return "";
	}

}
