/*
 * Bean for one node's certificate settings: a type code plus strings for the trust store and key
 * store path, type and password. Identity rests on the type alone. That is what lets
 * CertificateConfig find an entry with a probe that sets only the type.
 */
package com.misara.cbb.common.ssl.cert;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * NodeCertInfo
 */
@XmlRootElement(name="NodeCertInfo")
public class NodeCertInfo {

	/**
	 * The only field that equals and hashCode look at; the other fields are carried along as plain
	 * data.
	 */
	private int type;
	private String trustStorePath;
	private String trustStoreType;
	private String trustStorePwd;
	private String keyStorePath;
	private String keyStoreType;
	private String keyPassword;

    /**
     * @return type
     */
    @XmlElement(name="type")
    public int getType() {
        return type;
    }

    /**
     * @return the trustStorePath
     */
    @XmlElement(name="trustStorePath")
    public String getTrustStorePath() {
        return trustStorePath;
    }

    /**
     * @return the trustStoreType
     */
    @XmlElement(name="trustStoreType")
    public String getTrustStoreType() {
        return trustStoreType;
    }

    /**
     * @return the trustStorePwd
     */
    @XmlElement(name="trustStorePwd")
    public String getTrustStorePwd() {
        return trustStorePwd;
    }

    /**
     * @return the keyStorePath
     */
    @XmlElement(name="keyStorePath")
    public String getKeyStorePath() {
        return keyStorePath;
    }

    /**
     * @return the keyStoreType
     */
    @XmlElement(name="keyStoreType")
    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * @return the keyPassword
     */
    @XmlElement(name="keyPassword")
    public String getKeyPassword() {
        return keyPassword;
    }

    @Override
    public int hashCode() {
        // The hash depends only on type, matching equals. For type 2 the result is 31 * 1 + 2 =
        // 33.
        final int prime = 31;
        int result = 1;
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a NodeCertInfo even
        // when the types match.
        if (getClass() != obj.getClass())
            return false;
        NodeCertInfo other = (NodeCertInfo) obj;
        // Two entries with the same type but different paths or passwords count as equal. In a
        // list with repeated types, indexOf can therefore only ever return the first of them.
        if (type != other.type)
            return false;
        return true;
    }

    /**
     * .
     * 
     * @param type type.
     */
    public void setType(int type) {
        // Setting the type is all findNodeCertInfo does to build its lookup probe.
        this.type = type;
    }

    /**
     * .
     * 
     * @param trustStorePath trustStorePath.
     */
    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    /**
     * .
     * 
     * @param trustStoreType trustStoreType.
     */
    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    /**
     * .
     * 
     * @param trustStorePwd trustStorePwd.
     */
    public void setTrustStorePwd(String trustStorePwd) {
        this.trustStorePwd = trustStorePwd;
    }

    /**
     * .
     * 
     * @param keyStorePath keyStorePath.
     */
    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    /**
     * .
     * 
     * @param keyStoreType keyStoreType.
     */
    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    /**
     * .
     * 
     * @param keyPassword keyPassword.
     */
    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
}
