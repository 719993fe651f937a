/*
 * Holds the list of per-node certificate entries and looks one up by type. The lookup works
 * because NodeCertInfo.equals compares only the type, so a probe object that carries just a type
 * finds the matching entry.
 */
package com.misara.cbb.common.ssl.cert;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * NodeCertInfo config for node.
 */
@XmlRootElement(name = "CertificateConfig")
public class CertificateConfig {
    private List<NodeCertInfo> certInfoLst = new ArrayList<NodeCertInfo>();

    /**
     * .
     * 
     * @return List<NodeCertInfo>
     */
    @XmlElement(name = "NodeCertInfo")
    public List<NodeCertInfo> getCertInfoLst() {
        return certInfoLst;
    }

    /**
     * find NodeInfo.
     * 
     * @param type type.
     * @return NodeCertInfo NodeCertInfo
     */
    public NodeCertInfo findNodeCertInfo(int type) {
        // Never returns null. When no entry has this type, the probe itself is returned, with the
        // type set and every other field null. If types repeat, indexOf picks the first match.
        NodeCertInfo nodeCert = new NodeCertInfo();
        nodeCert.setType(type);
        int index = certInfoLst.indexOf(nodeCert);
        if (-1 != index) {
            nodeCert = certInfoLst.get(index);
        }
        return nodeCert;
    }

    /**
     * .
     * 
     * @param certInfoLst certInfoLst.
     */
    public void setCertInfoLst(List<NodeCertInfo> certInfoLst) {
        this.certInfoLst = certInfoLst;
    }
}
