/*
 * Holds one entry of the app-to-domain JSON list: an app id, the domains it offers, the domains
 * selected by default, and a license map, with unknown JSON properties ignored. DomainInfoUtil
 * reads these entries and then trims domains and select in place, keeping only the domains of the
 * enabled scenes.
 */
package com.misara.cbb.common.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppDomain {
    private String appId;

    private List<String> domains;

    private List<String> select;

    /**
     * Keyed by whatever names the JSON uses; DomainInfoUtil stores it unchanged and does not
     * filter it.
     */
    private Map<String, List<String>> license;

    public String getAppId() {
        return appId;
    }

    public List<String> getDomains() {
        return domains;
    }

    public List<String> getSelect() {
        return select;
    }

    public Map<String, List<String>> getLicense() {
        return license;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setSelect(List<String> select) {
        this.select = select;
    }

    public void setLicense(Map<String, List<String>> license) {
        this.license = license;
    }
}
