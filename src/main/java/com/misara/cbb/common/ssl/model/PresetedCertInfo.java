package com.misara.cbb.common.ssl.model;

import lombok.Data;

/**
 * 预置证书信息, one certificate of PresetedCerts as sent to SNB.
 */
@Data
public class PresetedCertInfo {
    /**
     * 证书名称
     */
    private String certName;

    /**
     * 证书文件格式
     */
    private String fileFormat;

    /**
     * 证书描述
     */
    private String remark;

    /**
     * Base64编码的证书内容
     */
    private String content;

    /**
     * 证书类型：KEY 或 TRUST
     */
    private String certType;

    /**
     * 私钥密码
     */
    private String keyPass;

    /**
     * 证书库密码
     */
    private String storePass;
}
