/*
 * Jackson-bound holder for a service, product, custom cert package, update action and two arrays
 * of cert file and policy entries. The array accessors copy on the way in and out, so callers
 * never share the stored array itself, though the element objects are shared.
 */
package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * Unknown JSON properties are ignored during deserialization rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CerStrategyEntity {
    private String service;

    public CerfileEntity[] getCertfiles() {
        // Arrays.copyOf makes a shallow copy: replacing a slot in the returned array leaves this
        // object unchanged, but changes inside an element are seen by both. Null stays null.
        return null == certfiles ? null : Arrays.copyOf(certfiles, certfiles.length);
    }

    public void setCertfiles(CerfileEntity[] certfiles) {
        this.certfiles = null == certfiles ? null : Arrays.copyOf(certfiles, certfiles.length);
    }

    public PolicyEntity[] getPolicies() {
        return null == policies ? null : Arrays.copyOf(policies, policies.length);
    }

    public void setPolicies(PolicyEntity[] policies) {
        this.policies = null == policies ? null : Arrays.copyOf(policies, policies.length);
    }

    private CerfileEntity[] certfiles;

    private PolicyEntity[] policies;

    public String getService() {
        return service;
    }

    public String getProduct() {
        return product;
    }

    public String getCustomCertPkg() {
        return customCertPkg;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setCustomCertPkg(String customCertPkg) {
        this.customCertPkg = customCertPkg;
    }

    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }

    private String product;
    private String customCertPkg;
    private String updateAction;
}
