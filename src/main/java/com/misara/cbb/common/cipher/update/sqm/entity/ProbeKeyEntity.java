/*
 * Jackson-bound holder of an id and a proKey string that ignores unknown JSON properties; unlike
 * ProDefKey, its setter stores proKey untrimmed.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProbeKeyEntity {
    private String id;

    private String proKey;

    public String getId() {
        return id;
    }

    public String getProKey() {
        return proKey;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProKey(String proKey) {
        this.proKey = proKey;
    }
}
