/*
 * Carries the data part of a certificate query reply: the service ID, a last label and the list of
 * Cert records, filled from JSON with unknown fields ignored.
 */
package com.misara.cbb.common.ssl.cert.snb.rsp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceCerts {

    /**
     * 服务ID
     */
    private String serviceId;

    /**
     * 分组标识
     */
    private String lastLabel;

    /**
     * 证书列表
     */
    private List<Cert> certs;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setLastLabel(String lastLabel) {
        this.lastLabel = lastLabel;
    }

    public void setCerts(List<Cert> certs) {
        this.certs = certs;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getLastLabel() {
        return lastLabel;
    }

    /**
     * Returns the stored list itself, or null if the reply had no certs array.
     */
    public List<Cert> getCerts() {
        return certs;
    }
}
