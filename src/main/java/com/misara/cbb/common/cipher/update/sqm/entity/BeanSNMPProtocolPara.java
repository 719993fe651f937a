/*
 * Row holder whose community and password setters trim surrounding whitespace while keeping null
 * as null; the id is stored untouched.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

public class BeanSNMPProtocolPara {
    private String id;

    private String setCommunity;

    private String getCommunity;

    private String authpassword;

    private String encryptpassword;

    public void setGetCommunity(String getCommunity) {
        // A value such as " ab " is stored and later returned as "ab"; the null check skips trim
        // and so avoids a NullPointerException.
        this.getCommunity = getCommunity == null ? null : getCommunity.trim();
    }

    public void setSetCommunity(String setCommunity) {
        this.setCommunity = setCommunity == null ? null : setCommunity.trim();
    }

    public void setAuthpassword(String authpassword) {
        this.authpassword = authpassword == null ? null : authpassword.trim();
    }

    public void setEncryptpassword(String encryptpassword) {
        this.encryptpassword = encryptpassword == null ? null : encryptpassword.trim();
    }

    public String getId() {
        return id;
    }

    public String getAuthpassword() {
        return authpassword;
    }

    public String getEncryptpassword() {
        return encryptpassword;
    }

    public String getGetCommunity() {
        return getCommunity;
    }

    public String getSetCommunity() {
        return setCommunity;
    }

    /**
     * Unlike the other setters, id is not trimmed, so any padding in it is kept.
     */
    public void setId(String id) {
        this.id = id;
    }
}
