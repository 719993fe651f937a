/*
 * Holds one nongatewayneconfig row read from JSON. Properties other than id and password are
 * dropped, so a row with more columns still maps.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of nongatewayneconfig: its id and encrypted password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NonGatewayNEConfigEntity {
    private String id;

    private String password;

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
