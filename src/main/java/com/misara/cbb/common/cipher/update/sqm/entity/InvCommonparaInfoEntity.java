/*
 * Jackson-bound holder that ignores unknown JSON properties. Setters for certfPasswd,
 * encryptPasswd, communityRd, communityWr and super_password trim whitespace and keep null as
 * null, while uuid and password are stored exactly as given.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InvCommonparaInfoEntity {
    private String uuid;

    private String password;

    private String certfPasswd;

    private String encryptPasswd;

    private String communityRd;

    private String communityWr;

    /**
     * The underscore name yields the accessors getSuper_password and setSuper_password, so a JSON
     * property named super_password maps here under Jackson's default naming.
     */
    private String super_password;

    public void setCertfPasswd(String certfPasswd) {
        this.certfPasswd = certfPasswd == null ? null : certfPasswd.trim();
    }

    public void setEncryptPasswd(String encryptPasswd) {
        this.encryptPasswd = encryptPasswd == null ? null : encryptPasswd.trim();
    }

    public void setCommunityRd(String communityRd) {
        this.communityRd = communityRd == null ? null : communityRd.trim();
    }

    public void setCommunityWr(String communityWr) {
        this.communityWr = communityWr == null ? null : communityWr.trim();
    }

    public void setSuper_password(String super_password) {
        this.super_password = super_password == null ? null : super_password.trim();
    }

    public String getUuid() {
        return uuid;
    }

    public String getPassword() {
        return password;
    }

    public String getCertfPasswd() {
        return certfPasswd;
    }

    public String getEncryptPasswd() {
        return encryptPasswd;
    }

    public String getCommunityRd() {
        return communityRd;
    }

    public String getCommunityWr() {
        return communityWr;
    }

    public String getSuper_password() {
        return super_password;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Unlike the trimmed fields, password keeps any leading or trailing whitespace, so " ab" is
     * stored with its space.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
