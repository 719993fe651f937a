/*
 * Holder of an id and an ntpPassword value; the ntpPassword setter trims whitespace and keeps
 * null, while id is stored unchanged.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

public class ProbeNTPInfoEntity {
    private String id;

    private String ntpPassword;

    public void setNtpPassword(String ntpPassword) {
        this.ntpPassword = ntpPassword == null ? null : ntpPassword.trim();
    }

    public String getId() {
        return id;
    }

    public String getNtpPassword() {
        return ntpPassword;
    }

    public void setId(String id) {
        this.id = id;
    }
}
