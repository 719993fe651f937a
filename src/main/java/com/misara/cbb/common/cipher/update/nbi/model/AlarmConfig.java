/*
 * Wraps the list of Alarm entries; the setter stores the caller's list reference as is.
 */
package com.misara.cbb.common.cipher.update.nbi.model;

import java.util.List;

public class AlarmConfig {
    public List<Alarm> getCertInfoLst() {
        return certInfoLst;
    }

    public void setCertInfoLst(List<Alarm> certInfoLst) {
        this.certInfoLst = certInfoLst;
    }

    private List<Alarm> certInfoLst;
}
