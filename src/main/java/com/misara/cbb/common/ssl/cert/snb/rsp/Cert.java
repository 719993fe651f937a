/*
 * Holds one certificate record from a query result, including its content and passwords, as a
 * Lombok data class whose accessors, equality and text form are generated from all fields.
 */
package com.misara.cbb.common.ssl.cert.snb.rsp;

import lombok.Data;

@Data
public class Cert
{
    /**
     * 证书ID
     */
    private String certId;
    
    /**
     * 证书名称
     */
    private String certName;
    
    /**
     * 证书序列号
     */
    private String serialNumber;
    
    /**
     * 证书类型
     */
    private String certType;
    
    /**
     * 秘钥类型
     */
    private String keyType;
    
    /**
     * 证书文件格式
     */
    private String fileFormat;
    
    /**
     * 证书颁发者
     */
    private String issuedBy;
    
    /**
     * 使用者
     */
    private String issuedTo;
    
    /**
     * 证书内容
     */
    private String content;
    
    /**
     * 密钥口令
     */
    private String keyPass;
    
    /**
     * 密钥库口令
     */
    private String storePass;

    /**
     * 证书仓类型
     */
    private String  storeType;
    
    /**
     * Boxed, so it is null when the input omits it.
     */
    private Long    lastUpdate;
    
    /**
     * 失效日期
     */
    private String  vaildTo;
    
    private String  remark;
    
    /**
     * Primitive, so it reads as 0 when omitted.
     */
    private int     defaultStatus;
    
}
