/*
 * Shared constants for certificate handling: the HTTPS scheme name, codes for client and server
 * certificate nodes, and success and failure result codes.
 */
package com.misara.cbb.common.ssl.model;

public class CertConstants {

    /**
     * HTTPS
     */
    public static final String HTTPS = "https";
    /**
     * 客户端证书节点
     */
    public static final int CERT_CLIENT_NODE = 1;
    /**
     * 服务端证书节点
     */
    public static final int CERT_SERVER_NODE = 2;
    /**
     * ok
     */
    public static final int OK = 200;
    /**
     * failed
     */
    public static final int FAILED = -1;
}
