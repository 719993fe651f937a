/*
 * Holder of an int id and a key string; the setter trims the key and keeps null, and the id
 * defaults to 0.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

public class ProDefKey {
    private int id;
    private String proKey;

    public void setProKey(String proKey) {
        this.proKey = proKey == null ? null : proKey.trim();
    }

    public int getId() {
        return id;
    }

    public String getProKey() {
        return proKey;
    }

    public void setId(int id) {
        this.id = id;
    }
}
