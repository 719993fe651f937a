package com.huawei.misara.cbb.common.cipher.update.trafficcollector.model;

/**
 * Cipher Middleware 更新交互
 *
 */
public class CertInfo {

    /**
     * rest类型
     */
    private int type;

    /**
     * trust store路径
     */
    private String trustStorePath;

    /**
     * trust store 证书类型
     */
    private String trustStoreType;

    /**
     * trust store口令
     */
    private String trustStorePwd;

    /**
     * Keystore路径
     */
    private String keyStorePath;

    /**
     * Keystore 证书类型
     */
    private String keyStoreType;

    /**
     * keystore口令
     */
    private String keyPassword;

    /**
     * Gets the value of type
     *
     * @return the type
     */
    public int getType() {
        // Stays 0 until setType is called; no range of rest types is checked here.
        return type;
    }

    /**
     * Gets the value of trustStorePath
     *
     * @return the trustStorePath
     */
    public String getTrustStorePath() {
        // All String fields stay null until their setter runs, and no getter substitutes a
        // default.
        return trustStorePath;
    }

    /**
     * Gets the value of trustStoreType
     *
     * @return the trustStoreType
     */
    public String getTrustStoreType() {
        return trustStoreType;
    }

    /**
     * Gets the value of trustStorePwd
     *
     * @return the trustStorePwd
     */
    public String getTrustStorePwd() {
        // Returns the stored password string as given; this class holds no other form of it.
        return trustStorePwd;
    }

    /**
     * Gets the value of keyStorePath
     *
     * @return the keyStorePath
     */
    public String getKeyStorePath() {
        return keyStorePath;
    }

    /**
     * Gets the value of keyStoreType
     *
     * @return the keyStoreType
     */
    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * Gets the value of keyPassword
     *
     * @return the keyPassword
     */
    public String getKeyPassword() {
        return keyPassword;
    }

    /**
     * Sets the type to type
     *
     * @param type the type to set
     */
    public void setType(int type) {
        // Stores the value as given; no setter validates or rejects its argument, so null, empty
        // or out-of-range values pass through.
        this.type = type;
    }

    /**
     * Sets the trustStorePath to trustStorePath
     *
     * @param trustStorePath the trustStorePath to set
     */
    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    /**
     * Sets the trustStoreType to trustStoreType
     *
     * @param trustStoreType the trustStoreType to set
     */
    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    /**
     * Sets the trustStorePwd to trustStorePwd
     *
     * @param trustStorePwd the trustStorePwd to set
     */
    public void setTrustStorePwd(String trustStorePwd) {
        this.trustStorePwd = trustStorePwd;
    }

    /**
     * Sets the keyStorePath to keyStorePath
     *
     * @param keyStorePath the keyStorePath to set
     */
    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    /**
     * Sets the keyStoreType to keyStoreType
     *
     * @param keyStoreType the keyStoreType to set
     */
    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    /**
     * Sets the keyPassword to keyPassword
     *
     * @param keyPassword the keyPassword to set
     */
    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
}
