/*
 * Holder of an id and a pppoePwd value; only pppoePwd is trimmed on set, with null kept as null,
 * while id is stored unchanged.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

public class ProbeInterfaceExtEntity {
    private String id;

    private String pppoePwd;

    public void setPppoePwd(String pppoePwd) {
        this.pppoePwd = pppoePwd == null ? null : pppoePwd.trim();
    }

    public String getId() {
        return id;
    }

    public String getPppoePwd() {
        return pppoePwd;
    }

    public void setId(String id) {
        this.id = id;
    }
}
