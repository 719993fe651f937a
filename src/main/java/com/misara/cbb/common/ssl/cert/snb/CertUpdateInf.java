/*
 * Writes certificate material received as Base64 text into files under a service's certificate
 * directory: key stores, JKS trust stores, concatenated PEM trust files and CRL files. Each writer
 * builds its target as share dir, then the service path from CertConfigurator, then the
 * certificate name. It refuses any name that normalises outside that directory or onto the
 * directory itself. Store passwords arrive encrypted and become char arrays through decrypt.
 * Implementers supply updateLocalCerts and choose which writers to call, and the writers report
 * failures as ServiceException.
 */
package com.misara.cbb.common.ssl.cert.snb;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.ssl.cert.snb.config.CertConfigurator;
import com.misara.cbb.common.ssl.cert.snb.req.ServiceCertConfig;
import com.misara.cbb.common.ssl.cert.snb.rsp.Cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.StringUtil;

/**
 * Update local cert.
 *
 */

public interface CertUpdateInf {
    /**
     * Interface fields are implicitly public static final, so every implementing class logs
     * through this single logger.
     */
    public static final Logger LOGGER = OssLogFactory.getLogger(CertUpdateInf.class);

    /**
     * Returns an empty string instead of throwing when the path cannot be resolved, so an empty
     * result means failure.
     */
    public static String getCanonicalPath(File file) {
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Failed to get canonical path");
        }
        return path;
    }

    /**
     * need support keystore format like JKS, PKCS12 . Copies the key entries into a new keystore file.
     * 
     * @param serviceName service name which invoke snb
     * @param cert : ssl key cert.
     * @throws ServiceException : exception during update file
     */
    default void writeKeyStore2File(String serviceName, Cert cert) throws ServiceException {
        LOGGER.warn("update SSL key cert for {}", serviceName);
        String certName = cert.getCertName();
        String strKeyPass = cert.getKeyPass();
        String strStorePass = cert.getStorePass();
        // At least one password must be present. That makes usePass non-empty, so decrypt does not
        // return null on this path.
        if (StringUtils.isEmpty(strKeyPass) && StringUtils.isEmpty(strStorePass)) {
            throw new ServiceException(certName + " update failed, storePass is null");
        }
        char[] storePass = null;
        FileOutputStream keyOut = null;
        try {
            // The store password wins when both are given. The same chars open the incoming store
            // and read each private key, so the key passwords must match it.
            String usePass = StringUtils.isNotEmpty(strStorePass) ? strStorePass : strKeyPass;
            storePass = decrypt(usePass);
            KeyStore tmpKeystore = KeyStore.getInstance(cert.getFileFormat());
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(cert.getContent()));
            tmpKeystore.load(bis, storePass);
            KeyStore keystore = KeyStore.getInstance(cert.getFileFormat());
            // load(null) initialises an empty KeyStore of the same format, which must happen
            // before entries can be set.
            keystore.load(null);
            Enumeration<String> aliases = tmpKeystore.aliases();
            while (aliases.hasMoreElements()) {
                String keyAlias = aliases.nextElement();
                // Only key entries are copied, along with their chains; trusted-certificate
                // entries in the incoming store are dropped.
                if (tmpKeystore.isKeyEntry(keyAlias)) {
                    Key key = tmpKeystore.getKey(keyAlias, storePass);
                    Certificate[] certChain = tmpKeystore.getCertificateChain(keyAlias);
                    // Each key is re-protected with the store password, so the written file uses
                    // one password for the store and for every key.
                    keystore.setKeyEntry(keyAlias, key, storePass, certChain);
                }
            }
            ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceName);
            String path = new StringBuffer(DefaultEnvUtil.getAppShareDir()).append(File.separator).append(certConfig.getPath())
                    .append(File.separator).append(certName).toString();
            Path keyBaseDir = Paths.get(DefaultEnvUtil.getAppShareDir() + File.separator + certConfig.getPath())
                    .toAbsolutePath().normalize();
            Path keyTarget = Paths.get(path).toAbsolutePath().normalize();
            // Rejects names that escape or equal the service directory. With base /share/svc, the
            // name ../x normalises to /share/x and fails startsWith, and an empty name normalises
            // to the base itself. The incoming store has already been parsed at this point.
            if (!keyTarget.startsWith(keyBaseDir) || keyTarget.equals(keyBaseDir)) {
                throw new ServiceException(certName + " update failed, invalid cert name");
            }
            File keyFile = new File(path);
            // openOutputStream creates missing parent directories and truncates an existing file.
            keyOut = FileUtils.openOutputStream(keyFile);
            keystore.store(keyOut, storePass);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException
                | UnrecoverableKeyException e) {
            // Load, key and write failures become a ServiceException. The ServiceException from
            // the path check is not caught here and passes straight out, with the finally block
            // still running.
            LOGGER.error("update KeyStore failed, service: {}, cert: {}", serviceName, certName);
            throw new ServiceException(certName + "update failed!");
        } finally {
            if (keyOut != null) {
                try {
                    keyOut.close();
                } catch (IOException e) {
                    LOGGER.error("fail close file.");
                }
            }
            // clear temp array password
            if (storePass != null) {
                // Zeroes the decrypted password whether the write succeeded or not.
                Arrays.fill(storePass, '\0');
            }
        }
    }

    /**
     * JKS keystore for trust certs.
     * 
     * @param serviceName service name which invoke snb
     * @param certName : ssl cert name.
     * @param pass encrypted store password.
     * @param newTrustCerts List<Cert> : Trusted certs to be configured for the service
     * @throws ServiceException : exception during update file
     */
    default void writeJksTrustStore2File(String serviceName, String certName, String pass, List<Cert> newTrustCerts)
            throws ServiceException {
        LOGGER.warn("update ssl jks cert for {}", serviceName);
        ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceName);
        String path = new StringBuffer(DefaultEnvUtil.getAppShareDir()).append(File.separator).append(certConfig.getPath())
                .append(File.separator).append(certName).toString();
        Path jksBaseDir = Paths.get(DefaultEnvUtil.getAppShareDir() + File.separator + certConfig.getPath())
                .toAbsolutePath().normalize();
        Path jksTarget = Paths.get(path).toAbsolutePath().normalize();
        // Same containment rule as in writeKeyStore2File, but checked before the password is
        // decrypted or any certificate is parsed.
        if (!jksTarget.startsWith(jksBaseDir) || jksTarget.equals(jksBaseDir)) {
            throw new ServiceException(certName + " update failed, invalid cert name");
        }
        char[] storePass = decrypt(pass);
        try {
            // The store is rebuilt from scratch, so certs previously in the file but absent from
            // newTrustCerts are dropped. The file is opened only once every cert has parsed, so a
            // bad cert leaves the old file as it was.
            KeyStore trustStore = KeyStore.getInstance("JKS");
            trustStore.load(null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (Cert certInfo : newTrustCerts) {
                String content = certInfo.getContent();
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decodeBase64(content));
                Certificate certificate = cf.generateCertificate(bis);
                if (!(certificate instanceof X509Certificate)) {
                    // Certificates that are not X.509 are skipped without failing the update.
                    continue;
                }
                X509Certificate trustCert = (X509Certificate) certificate;
                X500Principal principal = trustCert.getSubjectX500Principal();
                LdapName ldapDN = new LdapName(principal.getName());
                List<Rdn> rdns = ldapDN.getRdns();
                // The alias is the value of the first CN found while walking the RDNs in the order
                // LdapName.getRdns returns them. A subject with no CN adds nothing, and a later
                // cert with the same CN replaces the earlier entry.
                for (Rdn rdn : rdns) {
                    String type = rdn.getType();
                    if ("CN".equals(type)) {
                        trustStore.setCertificateEntry((String) rdn.getValue(), trustCert);
                        break;
                    }
                }
            }
            // Files.newOutputStream truncates an existing file but, unlike the key store writer,
            // does not create missing parent directories.
            try (OutputStream trustOut = Files.newOutputStream(Paths.get(path))) {
                trustStore.store(trustOut, storePass);
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | InvalidNameException e) {
            LOGGER.error("update jks cert failed, service: {}, cert: {}", serviceName, certName);
            throw new ServiceException(certName + "update failed..");
        }
    }

    /**
     * update pem cert. key: cert file name, value : pem cert list
     * 
     * @param serviceName service name which invoke snb
     * @param newTrustCerts trustCertList.
     * @throws ServiceException Update failed will throw this exception.
     */
    default void writePemTrustStore2File(String serviceName, Map<String, List<Cert>> newTrustCerts) throws ServiceException {
        LOGGER.warn("update ssl pem cert for {}", serviceName);
        ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceName);
        // Each map entry is one output file. Files already written stay written if a later entry
        // fails its path check or its write.
        for (Map.Entry<String, List<Cert>> entry : newTrustCerts.entrySet()) {
            String certName = entry.getKey();
            List<Cert> groupCerts = entry.getValue();
            String trustPath = new StringBuffer(DefaultEnvUtil.getAppShareDir()).append(File.separator).append(certConfig.getPath())
                    .append(File.separator).append(certName).toString();
            Path pemBaseDir = Paths.get(DefaultEnvUtil.getAppShareDir() + File.separator + certConfig.getPath())
                    .toAbsolutePath().normalize();
            Path pemTarget = Paths.get(trustPath).toAbsolutePath().normalize();
            if (!pemTarget.startsWith(pemBaseDir) || pemTarget.equals(pemBaseDir)) {
                throw new ServiceException(certName + " update failed, invalid cert name");
            }
            // The first cert of a group overwrites the file and later ones append, each followed
            // by a newline. A group of three certs yields one file holding the three decoded
            // blocks separated by line breaks. An empty group leaves any existing file untouched.
            boolean appendFlag = false;
            File file = new File(trustPath);
            for (Cert certFile : groupCerts) {
                byte[] content = Base64.decodeBase64(StringUtils.trim(certFile.getContent()));
                try {
                    FileUtils.writeByteArrayToFile(file, content, appendFlag);
                    FileUtils.writeStringToFile(file, "\n", Charset.forName("UTF-8"), true);
                    appendFlag = true;
                } catch (IOException e) {
                    LOGGER.error("update pem cert failed, service: {}, cert: {}", serviceName, certName);
                    throw new ServiceException(certName + "update failed");
                }
            }
        }
    }

    /**
     * update crl cert.
     * 
     * @param serviceName service name which invoke snb
     * @param crlCert crl cert.
     * @throws ServiceException Update failed will throw this exception.
     */
    default void writeCrlStore2File(String serviceName, Cert crlCert) throws ServiceException {
        LOGGER.warn("update ssl crl cert for {}.", serviceName);
        String certName = crlCert.getCertName();
        ServiceCertConfig certConfig = CertConfigurator.INSTANCE.getServiceCertConifg(serviceName);
        String path = new StringBuffer(DefaultEnvUtil.getAppShareDir()).append(File.separator).append(certConfig.getPath())
                .append(File.separator).append(certName).toString();
        Path crlBaseDir = Paths.get(DefaultEnvUtil.getAppShareDir() + File.separator + certConfig.getPath())
                .toAbsolutePath().normalize();
        Path crlTarget = Paths.get(path).toAbsolutePath().normalize();
        if (!crlTarget.startsWith(crlBaseDir) || crlTarget.equals(crlBaseDir)) {
            throw new ServiceException(certName + " update failed, invalid cert name");
        }
        try {
            File crlFile = new File(path);
            if (crlFile.isFile()) {
                // The old file is removed first so that the append-mode write below starts from an
                // empty file.
                crlFile.delete();
            }
            byte[] data = Base64.decodeBase64(crlCert.getContent());
            FileUtils.writeByteArrayToFile(crlFile, data, true);
            // Only the CRL writer restricts permissions. The other writers leave the file with the
            // default permissions it was created with.
            setFilePermissions(crlFile);
        } catch (IOException e) {
            LOGGER.error("update crl cert failed, service: {}, cert: {}", serviceName, certName);
            throw new ServiceException(certName + " update failed.");
        }
    }

    /**
     * provides a read /write access only for the file owner.
     * 
     * @param file path.
     */
    default void setFilePermissions(File file) {
        // On file systems without a POSIX attribute view, such as Windows, nothing is changed. A
        // failure to set permissions is logged, not thrown.
        if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rw-------");
            try {
                Files.setPosixFilePermissions(file.toPath(), perms);
            } catch (IOException e) {
                LOGGER.error("set file permission failed. file:=" + file.getName());
            }
        }
    }

    /**
     * decrypt.
     *
     * @param input a encrypt string.
     * @return return password like cert pw.
     * @throws ServiceException when the input cannot be decrypted
     */
    default char[] decrypt(String input) throws ServiceException {
        char[] plain = null;
        // Empty input yields null rather than an empty array; a decryption failure is thrown.
        if (StringUtil.isEmpty(input)) {
            return plain;
        }
        try {
            CipherManager cipher = CipherManager.getInstance();
            // The key type and the name argument select which shared key the cipher manager uses.
            // A CipherException is logged and rethrown as ServiceException without its cause.
            plain = cipher.decrypt(input.toCharArray(), KeyType.SHARE, "common_shared");
        } catch (CipherException e) {
            LOGGER.error("decrypt failed");
            throw new ServiceException("decrypt cert password failed");
        }
        return plain;
    }

    /**
     * The single abstract method; each implementer decides how a service's certs are routed to the
     * writers above.
     */
    void updateLocalCerts(String serviceId, List<Cert> certs, Map<String, Map<String, String>> pathMap) throws ServiceException;

}
