/*
 * Plain Jackson-bound holder for one entry: an Integer type plus path, type and password strings
 * for a trust store and a key store. The getters and setters copy nothing and check nothing, so
 * null and unmatched values pass through exactly as given.
 */
package com.misara.cbb.common.cipher.update.nbi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped during deserialization instead of failing it, so extra
 * fields in the input are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alarm {
    public Integer getType() {
        return type;
    }

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public String getTrustStorePwd() {
        return trustStorePwd;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public String getKeyPassword() {
        return keyPassword;
    }


    public void setType(Integer type) {
        this.type = type;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    public void setTrustStorePwd(String trustStorePwd) {
        this.trustStorePwd = trustStorePwd;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    /**
     * Boxed Integer, so an absent value stays null; unboxing it to int would throw.
     */
    private Integer type;
    private String trustStorePath;
    private String trustStoreType;
    private String trustStorePwd;
    private String keyStorePath;
    private String keyStoreType;
    private String keyPassword;
}
