/*
 * Holds one transferserverinfo row read from JSON, with extra properties dropped. The property is
 * passWord with a capital W, following the getter and setter, unlike the password of
 * NonGatewayNEConfigEntity.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of transferserverinfo: its id and encrypted passWord.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransferServerInfoEntity {
    private String id;

    private String passWord;

    public String getId() {
        return id;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
