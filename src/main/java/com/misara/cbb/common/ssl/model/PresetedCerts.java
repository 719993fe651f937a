/*
 * Mutable holder that pairs a service id with its list of preset certificate entries; the
 * constructor and setters keep the list reference they are given, and the getter returns that same
 * reference.
 */
package com.misara.cbb.common.ssl.model;

import java.util.List;

/**
 * 预置证书列表
 *
 */
public class PresetedCerts {
    /**
     * 服务id
     */
    private String serviceId;

    /**
     * 预置证书列表
     */
    private List<PresetedCertInfo> defaultCerts;

    public PresetedCerts(String serviceId, List<PresetedCertInfo> defaultCerts) {
        this.serviceId = serviceId;
        this.defaultCerts = defaultCerts;
    }

    public String getServiceId() {
        return serviceId;
    }

    public List<PresetedCertInfo> getDefaultCerts() {
        return defaultCerts;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setDefaultCerts(List<PresetedCertInfo> defaultCerts) {
        this.defaultCerts = defaultCerts;
    }
}
