package com.huawei.misara.cbb.common.cipher.update.trafficcollector.model;

import java.util.List;

/**
 * cipher middleware中交互中使用
 *
 */
public class CertInfoList {

    /**
     * 证书集合:必须是list
     */
    private List<CertInfo> certInfoLst;

    /**
     * Gets the value of certInfoLst
     *
     * @return the certInfoLst
     */
    public List<CertInfo> getCertInfoLst() {
        // Returns the held list reference, not a copy, so changes made through it are seen here;
        // null until setCertInfoLst is called.
        return certInfoLst;
    }

    /**
     * Sets the certInfoLst to certInfoLst
     *
     * @param certInfoLst the certInfoLst to set
     */
    public void setCertInfoLst(List<CertInfo> certInfoLst) {
        // Keeps the caller's list itself rather than a copy.
        this.certInfoLst = certInfoLst;
    }
}
