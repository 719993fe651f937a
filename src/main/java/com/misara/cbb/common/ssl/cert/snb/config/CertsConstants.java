/*
 * Holds, as public static final interface fields, the REST paths of the certificate-management
 * service, the HTTP and result codes, the certificate type labels, the file names and the
 * error-code keys for certificate handling. In this code SNBCertMgmt posts to the URI constants,
 * compares statuses with HTTP_OK and return codes with QUERY_CERTS_SUCCESS, and sizes query
 * responses with CRL_FILE_SIZE.
 */
package com.misara.cbb.common.ssl.cert.snb.config;

/**
 * 证书相关常量定义类
 */
public interface CertsConstants {

    /**
     * 证书服务接口
     */
    // SNB注册服务证书接口
    String URI_REGIST_SERVICE_CERTS = "/rest/snbcertmgmt/v1/service";
    // SNB查询证书V2接口
    String URI_QUERY_CERTS_V2 = "/rest/snbcertmgmt/v2/certs";
    // SNB查询证书接口 V1
    String URI_QUERY_CERTS_V1 = "/rest/snbcertmgmt/v1/certs";
    // SNB更新证书状态接口
    String URI_UPDATE_STATUS = "/rest/snbcertmgmt/v1/service-cert/status";
    // SNB预置证书接口
    String URI_PRESETED_CERT = "/rest/snbcertmgmt/v1/preseted-cert";

    /**
     * V2版本查询证书默认的ID
     */
    String DEFAULT_SERVICE_ID = "8e3a18ec-d627-4f8c-933e-fc016e9e4f9a";

    /**
     * CRL文件大小设置
     */
    int CRL_FILE_SIZE = 1024 * 1024 * 10;

    // Http 成功状态码
    int HTTP_OK = 200;

    /**
     * 
     * 证书类型
     */
    String CERT_TYPE_KEY = "KEY"; // 自身证书
    String CERT_TYPE_TRUST = "TRUST"; // 自身信任证书
    String CERT_TYPE_CRL = "CRL"; // 自身吊销列表

    /**
     * 证书别名前缀
     */
    String CERT_ALIAS_PREFIX = "certs";

    /**
     * kafka证书文件名称
     */
    String KAFKA_TRUST_FILE = "serverTrustStore"; // 服务端信任文件名
    String KAFKA_IDENTITY_FILE = "serverKeyStore"; // 服务身份证书文件名
    String KAFKA_CLIENT_TRUST_FILE = "clientTrustStore"; // 客户端信任文件名
    /**
     * The four Kafka names have no file extension, unlike the HTTP files below, which include .cer
     * and .p12.
     */
    String KAFKA_CLIENT_IDENTITY_FILE = "clientKeyStore"; // 客户端身份证书文件名

    /**
     * http证书
     */
    String COMMON_TRUST_FILE = "trust.cer"; // http信任证书
    String COMMON_SERVER_IDENTITY_FILE = "server.p12"; // http服务端身份证书

    /**
     * 预置证书相关
     */
    String PRESET_DIR = "preset";
    /**
     * CertConfigurator builds its paths from the literals "preset" and "manifest.json" rather than
     * from PRESET_DIR and MANIFEST_FILE, so renaming these does not change where it reads those
     * files.
     */
    String MANIFEST_FILE = "manifest.json";

    /**
     * 证书文件权限
     */
    String CERTS_PERMISSION = "rw-------";

    /**
     * 查询证书接口结果
     */
    int QUERY_CERTS_SUCCESS = 0;

    /**
     * 注册服务结果
     */
    int REGIST_CERTS_SUCCESS = 0;
    /**
     * REGIST_CERTS_SUCCESS and QUERY_CERTS_SUCCESS are both 0. -1 is the starting result in
     * registCerts and presetCert and is returned whenever no server returnCode is read.
     */
    int REGIST_CERTS_FAILED = -1;

    /**
     * 错误码定义:证书监听器的错误码
     */
    // 查询SnB证书失败
    String ERRORCODE_QUERY_CERT_FAILED = "replaceError.query.cert.failed";

    // 证书解析失败
    String ERRORCODE_PARSE_CERT_FAILED = "replaceError_parse.cert.failed";

    // 证书校验失败
    String ERRORCODE_REPLACEERROR_CHECK_CERT_INVALID = "replaceError.check.cert.invalid";

    // 证书已经过期
    String ERRORCODE_CHECK_CERT_EXPIRED = "replaceError_check.cert.expired";

    // 非安全证书
    String ERRORCODE_CHECK_CERT_UNSAFE = "replaceError_check.cert.unsafe";

    // 证书domain不一致
    String ERRORCODE_CERT_CN_NOTMATCH = "replaceError.cert.cn.notmatch";

    // 证书用途错误
    String ERRORCODE_CERT_USAGE_ERROR = "replaceError_cert.usage.error";

    // 证书密码错误
    String ERRORCODE_CERT_PWORD_FAILED = "replaceError_cert.pwd.failed";

    // 代码返回错误
    String ERRORCODE_SSL_EXCEPTION = "replaceError_ssl.exception";

    // 本机证书校验失败
    String ERRORCODE_IDENTITY_CERT_INVALID = "replaceError.identity.cert.invalid";

    // 对端证书不在信任列表
    String ERRORCODE_PEER_CERT_NOTTRUSTED = "replaceError_peer.cert.nottrusted";

    // 非法的对端URL地址
    String ERRORCODE_PEER_CERT_URL = "replaceError_peer.cert.url";

    // 对端证书已经过期
    String ERRORCODE_PEER_CERT_EXPIRED = "replaceError.peer.cert.expired";

    // 未知类型错误码翻译
    String ERRORCODE_UNKNOWN = "replaceError.unknown";

}
